/*
 * Stand-in for Autobahn|Android 0.5.x (de.tavendo.autobahn), which is not served. It keeps the
 * members the app calls and hands the work to Java-WebSocket 1.5.7 (org.java_websocket).
 */
package de.tavendo.autobahn;

/**
 * A WebSocket connection whose events reach a ConnectionHandler.
 */
public interface WebSocket {

    /**
     * Connection events, delivered on the looper of the thread that called connect.
     */
    interface ConnectionHandler {
        void onOpen();

        void onClose(int code, String reason);

        void onTextMessage(String payload);

        void onRawTextMessage(byte[] payload);

        void onBinaryMessage(byte[] payload);
    }

    void connect(String wsUri, ConnectionHandler wsHandler, WebSocketOptions options) throws WebSocketException;

    void disconnect();

    boolean isConnected();

    void sendTextMessage(String payload);
}
