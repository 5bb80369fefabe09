package com.velvovik.cloud.socket;

import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.DensityUtil;

import java.util.Timer;

import org.json.JSONException;
import org.json.JSONObject;

class SocketListener extends a.a.a.j {

    final SocketConnection owner;

    SocketListener(SocketConnection owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
        super.a();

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
    public void a(int i, String s) {
        super.a(i, s);
        DebugLog.logTrace(SocketConnection.TAG, "onClose: code" + i + ":" + s);
        if (DensityUtil.isNetworkAvailable() && !owner.connected) {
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
    public void a(String s) {
        super.a(s);

        try {
            JSONObject jsonObject = new JSONObject(s);
            // error 40310 restarts the connection thread
            if (jsonObject.optInt("error_code") == 40310) {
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
    public void a(byte[] bytes) {
        super.a(bytes);
        DebugLog.logTrace(SocketConnection.TAG, "onRawTextMessage" + ":" + new String(bytes));
    }

    @Override
    public void b(byte[] bytes) {
        super.b(bytes);
        DebugLog.logTrace(SocketConnection.TAG, "onBinaryMessage:" + new String(bytes));
    }
}
