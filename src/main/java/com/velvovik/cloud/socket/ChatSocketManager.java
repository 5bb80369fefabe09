/*
 * Singleton chat-socket manager that extends SocketConnection and also receives stored chat
 * records through ResultListener. lastTime is loaded from AppConfig and saved back to it, and
 * marks the newest message time already synced. It is sent in the opening message and used as the
 * start time when fetching missed messages from the current host's /get-message endpoint. A socket
 * message whose time is at or after lastTime starts a ChatSyncThread, which pulls messages in
 * batches and inserts them into ChatMessageStore. Connection upkeep runs on the ChatConnectThread
 * returned by createThread.
 */
package com.velvovik.cloud.socket;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.data.ChatConnectData;
import com.velvovik.cloud.notify.NotifyManager;
import com.velvovik.library.AppConfig;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.ChatMessageResponse;
import com.velvovik.library.data.RecordData;
import com.velvovik.library.data.TaskData;
import com.velvovik.library.net.ChatMessageStore;
import com.velvovik.library.net.NetConnection;
import com.velvovik.library.net.ResultListener;
import com.velvovik.library.util.DebugLog;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public class ChatSocketManager extends SocketConnection implements ResultListener {

    private static ChatSocketManager instance;
    /**
     * Read from saved config when the instance is built, so a new manager resumes from the last
     * synced time.
     */
    private long lastTime = AppConfig.getMessageDateline(GKApplication.getInstance());

    /**
     * Synchronized so that concurrent first callers share one instance.
     */
    public static synchronized ChatSocketManager getInstance() {
        if (instance == null) {
            instance = new ChatSocketManager();
        }
        return instance;
    }


    /**
     * Disconnects and drops the singleton, so the next getInstance builds a new manager that reads
     * lastTime from config again.
     */
    public static void release() {
        if (instance != null) {
            instance.disconnect();
            instance = null;
        }
    }

    /**
     * Here "logged in" means a non-empty chat token, not an open socket.
     */
    final boolean isLoggedIn() {
        return !TextUtils.isEmpty(CloudClient.getInstance().getChatToken());
    }

    /**
     * Posts through the client to the current host, which the connect thread sets from the server
     * list.
     */
    public AsyncTask sendMessage(TaskData messageData, ApiCallback listener) {
        return CloudClient.getInstance().postChatMessage(messageData, listener, host);
    }

    /**
     * Acts only while the account is logged in. With a chat token it just calls isSocketActive;
     * otherwise it interrupts any old connect thread and starts a new one.
     */
    public synchronized void onNetworkChanged(Context context) {
        if (AppConfig.isAccountLoggedIn(context)) {
            if (isLoggedIn()) {
                isSocketActive();
            } else if (connectThread != null) {
                connectThread.interrupt();
                connectThread = null;
                startThread();
            } else {
                startThread();
            }
        }
    }

    @Override
    public void onDataReceived(RecordData out) {
        NotifyManager.getInstance().addChatNotification(out);
        NotifyManager.getInstance().refresh();
    }

    @Override
    protected void onMessage(JSONObject jsonObject) {
        DebugLog.logTrace("ChatWSManager", "onTextMessage:" + jsonObject.toString());
        // A missing time defaults to 0 and is ignored, while a time equal to lastTime still
        // triggers a sync.
        long time = jsonObject.optLong("time", 0);
        if (time > 0) {
            if (this.lastTime <= time) {
                new ChatSyncThread(this).start();
            }
        }
    }

    @Override
    public void disconnect() {
        super.disconnect();
        ChatMessageStore.getInstance().clearCallback();
    }

    /**
     * The store callback is registered after the base connection starts, and disconnect clears it
     * again.
     */
    @Override
    public void startConnection() {
        super.startConnection();
        ChatMessageStore.getInstance().setCallback(this);
    }

    @Override
    protected Thread createThread() {
        return new ChatConnectThread(this);
    }

    @Override
    protected String getOpenMessage() {
        // Sends the chat token, a fixed client type and lastTime, serialized with Gson.
        ChatConnectData data = new ChatConnectData(CloudClient.getInstance().getChatToken(), "GK_ANDROID", lastTime);
        Gson gson = new Gson();
        return gson.toJson(data);
    }

    /**
     * Sends a GET with the chat token and start time. On a 401 it refreshes the token and retries,
     * and on a second 401 it tries once more with the current chat token. Returns whatever parse
     * yields, which can be null.
     */
    private ChatMessageResponse fetchMessages(long time) {
        ChatMessageResponse response = null;

        String url = "http://" + host + "/get-message";
        ArrayList<NameValuePair> params = new ArrayList<>();
        params.add(new BasicNameValuePair("token", CloudClient.getInstance().getChatToken()));
        params.add(new BasicNameValuePair("time", time + ""));

        Bundle resultBundle = NetConnection.sendRequest2(url,
                "GET",
                params,
                null);
        response = ChatMessageResponse.parse(resultBundle);

        if (response != null && response.getCode() == 401) {
            CloudClient.getInstance().refreshToken();

            // The parameters are rebuilt so the retry uses the chat token as it stands after
            // refreshToken.
            params = new ArrayList<>();
            params.add(new BasicNameValuePair("token", CloudClient.getInstance().getChatToken()));
            params.add(new BasicNameValuePair("time", time + ""));

            resultBundle = NetConnection.sendRequest2(url,
                    "GET",
                    params,
                    null);
            response = ChatMessageResponse.parse(resultBundle);
        }

        if (response != null && response.getCode() == 401) {
            //do not start new login
            params = new ArrayList<>();
            params.add(new BasicNameValuePair("token", CloudClient.getInstance().getChatToken()));
            params.add(new BasicNameValuePair("time", time + ""));

            resultBundle = NetConnection.sendRequest2(url,
                    "GET",
                    params,
                    null);
            response = ChatMessageResponse.parse(resultBundle);
        }
        return response;
    }

    /**
     * Appends fetched messages to the caller's list and moves lastTime to the last message's time
     * when that is newer, saving it to config. A batch of 50 or more triggers another fetch from
     * the new lastTime; for example, 50 and then 12 messages give two requests and 62 entries. The
     * method is synchronized and reentrant, so the recursive call holds the same lock. Codes
     * 40101, 40102 and 40310 restart the connect thread when one exists.
     */
    private synchronized void pullMessages(ArrayList<TaskData> messages) {
        ChatMessageResponse result = fetchMessages(this.lastTime);
        if (result == null) {
            return;
        }
        if (result.getCode() == 200) {
            ArrayList<TaskData> list = result.getMessages();
            DebugLog.logTrace("longConnect", "getMessage:ok,listsize:" + list.size());
            if (list.size() > 0) {
                messages.addAll(list);
                // The last element's time is taken as the batch's newest.
                long time = list.get(list.size() - 1).getTime();
                if (this.lastTime < time) {
                    this.lastTime = time;
                    AppConfig.setMessageDateline(GKApplication.getInstance(), this.lastTime);
                }
            }
            // a full batch means more messages may be waiting
            if (list.size() >= 50) {
                pullMessages(messages);
            }
        } else if (result.getCode() == 40101
                || result.getCode() == 40102
                || result.getCode() == 40310) {
            if (this.connectThread != null) {
                this.connectThread.interrupt();
                this.connectThread = null;
                startThread();
            }
        }
    }


    public void syncMessages() {
        ArrayList<TaskData> list = new ArrayList<>();
        pullMessages(list);
        // Messages are inserted in one call, only after all batches have been pulled.
        ChatMessageStore.getInstance().insertMessages(list);
    }
}
