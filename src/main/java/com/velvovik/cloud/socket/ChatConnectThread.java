/*
 * Background loop that keeps the chat socket connected. While the network is up, it fetches the
 * chat server list, stores each server as "host:port" in the manager's urls, and picks the entry
 * at urlIndex as host. It then logs in to that host and syncs missed messages. After a 200 login
 * it calls connect every 10 seconds for as long as a chat token exists, and a failed login moves
 * to the next URL. When offline the thread waits on itself until notified, and any interrupt ends
 * it.
 */
package com.velvovik.cloud.socket;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.data.ServerInfo;
import com.velvovik.library.data.ServerListData;
import com.velvovik.library.data.TokenResponse;
import com.velvovik.library.util.DensityUtil;

import java.util.ArrayList;

class ChatConnectThread extends Thread {

    final ChatSocketManager manager;

    ChatConnectThread(ChatSocketManager manager) {
        this.manager = manager;
    }

    @Override
    public void run() {
        while (true) {
            if (DensityUtil.isNetworkConnected()) {
                ServerListData result = CloudClient.getInstance().getChatServers();
                // A failed server fetch skips straight to the 10-second pause, and then the whole
                // cycle repeats.
                if(result.getCode() == 200){
                    ArrayList<ServerInfo> serverInfoList = result.getServers();
                    if (serverInfoList != null) {
                        // urls is replaced only when the server returns a list; otherwise the
                        // earlier urls are kept.
                        this.manager.urls = new String[serverInfoList.size()];
                        for (int i = 0; i < this.manager.urls.length; i++) {
                            ServerInfo info = serverInfoList.get(i);
                            this.manager.urls[i] = info.getHost() + ":" + info.getPort();
                        }
                    }
                    if (this.manager.urls != null && this.manager.urls.length > 0) {
                        this.manager.host = this.manager.urls[this.manager.urlIndex];
                    }
                    // Once urls is non-empty this loop has no normal exit; an interrupt is the
                    // only way out, and it returns from run.
                    while (this.manager.urls != null && this.manager.urls.length > 0) {
                        TokenResponse response = CloudClient.getInstance().chatLogin(this.manager.host);
                        // A null login response does no sync and no host change: the thread waits
                        // 5 seconds and retries the same host.
                        if (response != null) {
                            try {
                                // Messages are synced before the login code is checked, so the
                                // sync also runs after a non-200 login.
                                this.manager.syncMessages();
                            } catch (ExceptionInInitializerError e) {
                                e.printStackTrace();
                            }
                            if (response.getCode() == 200) {
                                // connect is called again every 10 seconds while isLoggedIn holds;
                                // once the chat token is empty, control falls back to logging in.
                                while (this.manager.isLoggedIn()) {
                                    this.manager.connect(this.manager.listener);
                                    try {
                                        Thread.sleep(10000);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                        return;
                                    }
                                }
                            } else {
                                this.manager.nextUrl();
                            }
                        }
                        try {
                            Thread.sleep(5000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }

                try {
                    sleep(10 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                    return;
                }
            } else {
                // Because the wait is on this thread object, only a notify on this same instance
                // or an interrupt ends it.
                synchronized (this) {
                    try {
                        wait();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        return;
                    }
                }
            }
        }
    }
}
