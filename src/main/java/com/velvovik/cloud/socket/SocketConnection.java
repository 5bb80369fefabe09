package com.velvovik.cloud.socket;

import a.a.a.aa;

import android.os.Handler;
import android.os.Looper;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public abstract class SocketConnection {
    static String TAG = SocketConnection.class.getSimpleName();

    protected boolean connected;
    protected Timer reconnectTimer;
    protected TimerTask reconnectTask = new ReconnectTask(this);

    protected Thread connectThread;

    protected String[] urls;
    protected int urlIndex;

    protected final Handler handler = new SocketHandler(this);

    private a.a.a.f socket = new a.a.a.f();
    protected a.a.a.j listener;
    protected String host = "";

    private aa options;

    public SocketConnection() {
    }

    private void connectUrl(String url, a.a.a.j listener) {
        try {
            socket.a(url, listener, getOptions());
        } catch (a.a.a.k e) {
            e.printStackTrace();
        }
    }

    protected void connect(a.a.a.j handler) {
        String url = "ws://" + host + "/connect";
        Looper.prepare();
        connectUrl(url, handler);
        Looper.loop();
    }

    protected void sendMessage(String str) {
        if (socket != null) {
            socket.a(str);
        }
    }

    protected abstract void onMessage(JSONObject jsonObject);

    public void disconnect() {
        closeSocket();
        if (listener != null) {
            listener = null;
        }
        if (handler != null) {
            handler.removeMessages(1);
        }
        if (connectThread != null) {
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
        return socket.a() ? socket.a() : false;
    }

    protected aa getOptions() {
        if (options == null) {
            options = new aa();
        }
        return options;
    }

    public void closeSocket() {
        if (socket != null) {
            socket.b();
        }
    }

    protected boolean isSocketActive() {
        return socket != null ? socket.c() : false;
    }

    protected void nextUrl() {
        if (++urlIndex >= urls.length) {
            urlIndex = 0;
        }
        host = urls[urlIndex];
    }

    protected synchronized void startThread() {
        if (connectThread == null) {
            connectThread = createThread();
            connectThread.start();
        }
    }

}
