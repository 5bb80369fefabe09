/*
 * Stand-in for Autobahn|Android 0.5.x (de.tavendo.autobahn), which is not served. It keeps the
 * members the app calls and hands the work to Java-WebSocket 1.5.7 (org.java_websocket).
 */
package de.tavendo.autobahn;

/**
 * Connection options; the app keeps the defaults, so none can be changed here.
 */
public class WebSocketOptions {
}
