package com.velvovik.cloud.socket;

import de.tavendo.autobahn.WebSocketConnection;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import de.tavendo.autobahn.WebSocketException;
import de.tavendo.autobahn.WebSocketOptions;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public abstract class SocketConnection {
    static String TAG = SocketConnection.class.getSimpleName();

    protected boolean connected;
    protected Timer reconnectTimer;
    /**
     * Replaced by SocketListener each time a retry is scheduled.
     */
    protected TimerTask reconnectTask = new ReconnectTask(this);

    protected Thread connectThread;

    protected String[] urls;
    protected int urlIndex;

    /**
     * Runs on the main looper; message 1 requests a reconnect, and disconnect removes pending
     * ones.
     */
    protected final Handler handler = new SocketHandler(this);

    private WebSocketConnection socket = new WebSocketConnection();
    protected WebSocketConnectionHandler listener;
    protected String host = "";

    private WebSocketOptions options;

    /**
     * Written on the connect thread and read by disconnect on another thread.
     */
    private volatile Looper connectLooper;

    public SocketConnection() {
    }

    private void connectUrl(String url, WebSocketConnectionHandler listener) {
        try {
            socket.connect(url, listener, getOptions());
        } catch (WebSocketException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run on a thread without a Looper, because Looper.prepare throws on a second one; the
     * call blocks until the looper is quit.
     */
    protected void connect(WebSocketConnectionHandler handler) {
        String url = "ws://" + host + "/connect";
        Looper.prepare();
        connectLooper = Looper.myLooper();
        connectUrl(url, handler);
        Looper.loop();
    }

    protected void sendMessage(String str) {
        if (socket != null) {
            socket.sendTextMessage(str);
        }
    }

    protected abstract void onMessage(JSONObject jsonObject);

    /**
     * Closes the socket first, then drops pending reconnect messages, quits the looper so connect
     * returns, and only then interrupts the thread.
     */
    public void disconnect() {
        closeSocket();
        if (listener != null) {
            listener = null;
        }
        if (handler != null) {
            handler.removeMessages(1);
        }
        if (connectThread != null) {
            if (connectLooper != null) {
                connectLooper.quit();
                connectLooper = null;
            }
            connectThread.interrupt();
            connectThread = null;
        }
        if (socket != null) {
            socket = null;
        }
    }

    public void startConnection() {
        listener = new SocketListener(this);
        startThread();
    }

    protected abstract Thread createThread();

    protected abstract String getOpenMessage();

    public boolean isConnected() {
        return socket.isConnected() ? socket.isConnected() : false;
    }

    protected WebSocketOptions getOptions() {
        if (options == null) {
            options = new WebSocketOptions();
        }
        return options;
    }

    public void closeSocket() {
        if (socket != null) {
            socket.disconnect();
        }
    }

    protected boolean isSocketActive() {
        // Calls autobahn's reconnect and returns its result; returns false once disconnect has
        // cleared the socket.
        return socket != null ? socket.reconnect() : false;
    }

    protected void nextUrl() {
        // Wraps around: with three urls and urlIndex 2, the increment gives 3, which is reset to
        // 0.
        if (++urlIndex >= urls.length) {
            urlIndex = 0;
        }
        host = urls[urlIndex];
    }

    /**
     * synchronized so that concurrent callers start at most one thread; callers that want a fresh
     * thread must clear connectThread first.
     */
    protected synchronized void startThread() {
        if (connectThread == null) {
            connectThread = createThread();
            connectThread.start();
        }
    }

}
