/*
 * Stand-in for Autobahn|Android 0.5.x (de.tavendo.autobahn), which is not served. It keeps the
 * members the app calls and hands the work to Java-WebSocket 1.5.7 (org.java_websocket).
 */
package de.tavendo.autobahn;

public class WebSocketException extends Exception {

    public WebSocketException(String message) {
        super(message);
    }
}
