/*
 * Stand-in for Autobahn|Android 0.5.x (de.tavendo.autobahn), which is not served. It keeps the
 * members the app calls and hands the work to Java-WebSocket 1.5.7 (org.java_websocket).
 */
package de.tavendo.autobahn;

import android.os.Handler;
import android.os.Looper;

import org.java_websocket.client.WebSocketClient;
import org.java_websocket.handshake.ServerHandshake;

import java.net.URI;
import java.net.URISyntaxException;
import java.nio.ByteBuffer;

/**
 * Text WebSocket client. connect returns at once; the socket runs on its own thread and its
 * events are posted to a Handler on the looper of the thread that called connect (the main
 * looper when that thread has none).
 */
public class WebSocketConnection implements WebSocket {
    // Close codes of Autobahn's ConnectionHandler.
    private static final int CLOSE_NORMAL = 1;
    private static final int CLOSE_CANNOT_CONNECT = 2;
    private static final int CLOSE_CONNECTION_LOST = 3;

    private URI wsUri;
    private ConnectionHandler wsHandler;
    private Handler handler;
    private Client client;

    public WebSocketConnection() {
    }

    @Override
    public void connect(String wsUri, ConnectionHandler wsHandler, WebSocketOptions options) throws WebSocketException {
        if (isConnected()) {
            throw new WebSocketException("already connected");
        }
        URI uri;
        try {
            uri = new URI(wsUri);
        } catch (URISyntaxException e) {
            throw new WebSocketException("invalid WebSockets URI");
        }
        if (!"ws".equals(uri.getScheme()) && !"wss".equals(uri.getScheme())) {
            throw new WebSocketException("unsupported scheme for WebSockets URI");
        }
        this.wsUri = uri;
        this.wsHandler = wsHandler;
        Looper looper = Looper.myLooper();
        handler = new Handler(looper != null ? looper : Looper.getMainLooper());
        open();
    }

    @Override
    public void sendTextMessage(String payload) {
        Client current = client;
        if (current != null && current.isOpen()) {
            current.send(payload);
        }
    }

    @Override
    public boolean isConnected() {
        Client current = client;
        return current != null && current.isOpen();
    }

    /**
     * Closes the connection; the handler then gets onClose with the normal close code.
     */
    @Override
    public void disconnect() {
        Client current = client;
        if (current != null) {
            current.closedByUser = true;
            current.close();
        }
    }

    /**
     * Connects again to the last address when not connected. Returns whether it did.
     */
    public boolean reconnect() {
        if (!isConnected() && wsUri != null) {
            open();
            return true;
        }
        return false;
    }

    private void open() {
        client = new Client(wsUri);
        client.connect();
    }

    private void deliver(Runnable event) {
        if (wsHandler != null) {
            handler.post(event);
        }
    }

    private class Client extends WebSocketClient {
        volatile boolean opened;
        volatile boolean closedByUser;

        Client(URI uri) {
            super(uri);
        }

        @Override
        public void onOpen(ServerHandshake handshake) {
            opened = true;
            deliver(new Runnable() {
                @Override
                public void run() {
                    wsHandler.onOpen();
                }
            });
        }

        @Override
        public void onMessage(final String message) {
            deliver(new Runnable() {
                @Override
                public void run() {
                    wsHandler.onTextMessage(message);
                }
            });
        }

        @Override
        public void onMessage(ByteBuffer bytes) {
            final byte[] payload = new byte[bytes.remaining()];
            bytes.get(payload);
            deliver(new Runnable() {
                @Override
                public void run() {
                    wsHandler.onBinaryMessage(payload);
                }
            });
        }

        @Override
        public void onClose(int code, final String reason, boolean remote) {
            final int closeCode = !opened ? CLOSE_CANNOT_CONNECT : closedByUser ? CLOSE_NORMAL : CLOSE_CONNECTION_LOST;
            deliver(new Runnable() {
                @Override
                public void run() {
                    wsHandler.onClose(closeCode, reason);
                }
            });
        }

        @Override
        public void onError(Exception ex) {
            // A failed or broken connection is followed by onClose, which reports it.
        }
    }
}
