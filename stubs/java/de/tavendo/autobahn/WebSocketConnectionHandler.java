/*
 * Stand-in for Autobahn|Android 0.5.x (de.tavendo.autobahn), which is not served. It keeps the
 * members the app calls and hands the work to Java-WebSocket 1.5.7 (org.java_websocket).
 */
package de.tavendo.autobahn;

/**
 * ConnectionHandler that ignores every event; subclasses override the ones they need.
 */
public class WebSocketConnectionHandler implements WebSocket.ConnectionHandler {

    @Override
    public void onOpen() {
    }

    @Override
    public void onClose(int code, String reason) {
    }

    @Override
    public void onTextMessage(String payload) {
    }

    @Override
    public void onRawTextMessage(byte[] payload) {
    }

    @Override
    public void onBinaryMessage(byte[] payload) {
    }
}
