/*
 * Receives autobahn callbacks for a SocketConnection and keeps its state up to date. On open it
 * sends the subclass's greeting, marks the connection as connected and cancels any retry timer. On
 * close it schedules a retry or closes the socket. Text frames are parsed as JSON and passed to
 * onMessage, except error 40310, which restarts the thread.
 */
package com.velvovik.cloud.socket;

import com.velvovik.library.util.DebugLog;
import de.tavendo.autobahn.WebSocketConnectionHandler;
import com.velvovik.library.util.DensityUtil;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

class SocketListener extends WebSocketConnectionHandler {

    final SocketConnection owner;

    SocketListener(SocketConnection owner) {
        this.owner = owner;
    }

    @Override
    public void onOpen() {
        super.onOpen();

        DebugLog.logTrace(SocketConnection.TAG, "onOpen");

        String open_str = owner.getOpenMessage();
        owner.sendMessage(open_str);

        DebugLog.logTrace(SocketConnection.TAG, "send:" + open_str);
        owner.connected = true;

        if (owner.reconnectTimer != null) {
            owner.reconnectTimer.cancel();
            owner.reconnectTimer = null;
        }
    }

    @Override
    public void onClose(int i, String s) {
        super.onClose(i, s);
        DebugLog.logTrace(SocketConnection.TAG, "onClose: code" + i + ":" + s);
        // With the network up and no open connection, a new timer fires ReconnectTask after 10 s.
        // If the connection was open, handler message 1 is sent after 10 s and connected is
        // cleared, so a later close goes down the timer path. With no network and no connection,
        // the socket is closed and no retry is made.
        if (DensityUtil.isNetworkAvailable() && !owner.connected) {
            // Cancelling the old timer leaves only one pending retry.
            if (owner.reconnectTimer != null) {
                owner.reconnectTimer.cancel();
            }
            owner.reconnectTimer = new Timer();
            // a TimerTask can only be scheduled once
            owner.reconnectTask = new ReconnectTask(owner);
            owner.reconnectTimer.schedule(owner.reconnectTask, 10000);
        } else if (owner.connected) {
            if (owner.handler != null) {
                owner.handler.sendEmptyMessageDelayed(1, 10000);
                owner.connected = false;
            }
        } else {
            owner.closeSocket();
        }
    }

    @Override
    public void onTextMessage(String s) {
        super.onTextMessage(s);

        try {
            JSONObject jsonObject = new JSONObject(s);
            // error 40310 restarts the connection thread
            if (jsonObject.optInt("error_code") == 40310) {
                // The field is cleared first because startThread only creates a thread while
                // connectThread is null.
                if (owner.connectThread != null) {
                    owner.connectThread.interrupt();
                    owner.connectThread = null;
                }
                owner.startThread();
            } else {
                owner.onMessage(jsonObject);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRawTextMessage(byte[] bytes) {
        super.onRawTextMessage(bytes);
        // Only logged; the bytes are decoded with the platform default charset.
        DebugLog.logTrace(SocketConnection.TAG, "onRawTextMessage" + ":" + new String(bytes));
    }

    @Override
    public void onBinaryMessage(byte[] bytes) {
        super.onBinaryMessage(bytes);
        DebugLog.logTrace(SocketConnection.TAG, "onBinaryMessage:" + new String(bytes));
    }
}
