/*
 * Singleton notification-socket manager, plus static helpers that poll the server over HTTP. Each
 * event the socket pushes is handed to a new NotifyDispatchThread. The "system" path runs
 * refreshUserInfo, which reloads account info, team members or mounts depending on each system
 * message's text. The "member" path runs handleNewMessages, which counts updates and raises a
 * notification. One static NotifyListener is told about message and user changes, and connection
 * upkeep runs on a NotifyConnectThread.
 */
package com.velvovik.cloud.socket;

import android.content.Context;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.data.NotifyConnectData;
import com.velvovik.cloud.fragmentitem.ChatFragment;
import com.velvovik.cloud.fragmentitem.MemberListFragment;
import com.velvovik.cloud.notify.NotifyManager;
import com.velvovik.library.AppConfig;
import com.velvovik.library.data.MemberListResult;
import com.velvovik.library.data.Member;
import com.velvovik.library.data.MessageData;
import com.velvovik.library.data.MessageListData;
import com.velvovik.library.data.SysMessage;
import com.velvovik.library.data.SysMessageResponse;
import com.velvovik.library.net.MemberStore;
import com.velvovik.library.net.CompareStore;
import com.velvovik.library.util.DebugLog;
import com.velvovik.yunku.cywp.R;
import com.google.gson.Gson;

import java.util.ArrayList;

import org.json.JSONObject;

public class NotifySocketManager extends SocketConnection {

    public static NotifySocketManager instance;
    /**
     * Only one listener is held at a time: setListener replaces any earlier one, and clearListener
     * removes it.
     */
    private static NotifyListener listener2;

    public static synchronized NotifySocketManager getInstance() {
        if (instance == null) {
            instance = new NotifySocketManager();
        }
        return instance;
    }

    public static void setListener(NotifyListener listener) {
        listener2 = listener;
    }

    /**
     * Adds the number of fetched updates to the stored push count. When push messages are allowed,
     * it notifies about the first update only, skipping it when that update is the current
     * member's own act 19 or 16. With more than one pending message the title shows the formatted
     * count; for example, a stored 3 plus 2 new shows 5.
     */
    public static void handleNewMessages() {
        MessageListData messageData = CloudClient.getInstance().getUpdates();
        if (messageData != null) {
            ArrayList<MessageData> msgs = messageData.getList();
            if (msgs.size() > 0) {
                // The count keeps growing across calls and is not reset here.
                int count = AppConfig.getPushMessageCount(GKApplication.getInstance());
                count += msgs.size();
                AppConfig.setPushMessageCount(GKApplication.getInstance(), count);

                if (AppConfig.isAccessPushMessage(GKApplication.getInstance())) {
                    MessageData msgData = msgs.get(0);
                    if (CloudClient.getInstance().getMemberId() != msgData.getMemberId()
                            || (msgData.getAct() != 19
                            && msgData.getAct() != 16)) {
                        if (count > 1) {
                            msgData.setMemberName(String.format(GKApplication.getInstance().getString(R.string.notification_title_format_message_count), count));
                        }
                        if (MainViewActivity.getInstance() != null) {
                            MainViewActivity.getInstance().notifyUiRefresh();
                        }
                        NotifyManager.getInstance().addMessageNotification(msgData);
                        NotifyManager.getInstance().refresh();
                        if (listener2 != null) {
                            listener2.onMessageChanged();
                        }
                    }
                }
            }
        }
    }

    /**
     * Walks the system messages and reacts only to type 3, according to the API path in the text.
     * Account info reloads and tells the main view, team groups and members reloads that org's
     * full member list, and account mount calls initMountAndEnt and posts a refresh when it
     * succeeds.
     */
    public static void refreshUserInfo() {
        SysMessageResponse result = CloudClient.getInstance().getSysMsg();

        if (result != null) {
            ArrayList<SysMessage> messageList = result.getMessages();
            for (SysMessage msg : messageList) {
                if (msg.getType() == 3) {
                    if (msg.getText().equals("/1/account/info")) {
                        DebugLog.logTrace("userinfo", "=========================>refresh userinfo");
                        if (CloudClient.getInstance().getAccountInfo(GKApplication.getInstance()) != null) {
                            MainViewActivity.notifyMessageChanged();
                        }
                    } else if (msg.getText().equals("/1/team/groups_and_members")) {
                        DebugLog.logTrace("userinfo", "=========================>refresh groups_and_members");
                        int index = 0;
                        ArrayList<Member> allList = new ArrayList<>();
                        // fetch members page by page, 500 at a time
                        while (true) {
                            int type = CompareStore.getEntIdByOrg(msg.getOrgId());
                            MemberListResult groups = CloudClient.getInstance().getGroupMembers(msg.getOrgId(), type, index);
                            if (groups != null && groups.getCode() == 200) {
                                allList.addAll(groups.getMembers());
                                // A page shorter than 500 is the last one, and only then is the
                                // collected list saved. For example, pages of 500 and 120 use
                                // offsets 0 and 500 and save 620 members. A failed page stops the
                                // loop without saving.
                                if (groups.getMembers().size() < 500) {
                                    MemberStore.getInstance().saveMemberList(msg.getOrgId(), allList);
                                    break;
                                } else {
                                    index += 500;
                                }
                            } else {
                                break;
                            }
                        }
                        // The fragments are refreshed even when paging failed and nothing was
                        // saved.
                        MemberListFragment.refreshIfVisible();
                        ChatFragment.refreshIfAlive();
                    } else if (msg.getText().equals("/1/account/mount")) {
                        DebugLog.logTrace("userinfo", "=========================>refresh initmound");
                        if (CloudClient.getInstance().initMountAndEnt()) {
                            MainViewActivity.postRefreshMessage();
                        }
                    }
                }
            }
        }
    }

    public static void clearListener() {
        listener2 = null;
    }

    /**
     * Forwards a user change to the listener, and does nothing when none is set.
     */
    public static void fireUserChanged() {
        if (listener2 != null) {
            listener2.onUserChanged();
        }
    }

    /**
     * Disconnects and drops the singleton, so the next getInstance builds a fresh manager.
     */
    public static void release() {
        if (instance != null) {
            instance.disconnect();
            instance = null;
        }
    }

    /**
     * Unlike the chat manager, a live connect thread counts as connected here. A dead thread is
     * interrupted, dropped and replaced, and nothing happens while the account is logged out.
     */
    public void onNetworkChanged(Context context) {
        if (AppConfig.isAccountLoggedIn(context)) {
            if (this.connectThread != null && this.connectThread.isAlive()) {
                isSocketActive();
            } else if (this.connectThread != null) {
                this.connectThread.interrupt();
                this.connectThread = null;
                startThread();
            } else {
                startThread();
            }
        }
    }

    @Override
    protected void onMessage(JSONObject e) {
        DebugLog.logTrace("NotifyWSManager", "onTextMessage:" + e.toString());
        String type = e.optString("type");
        // Each event gets its own thread, so several events can be handled at the same time.
        new NotifyDispatchThread(this, type).start();
    }

    @Override
    protected Thread createThread() {
        return new NotifyConnectThread(this);
    }

    @Override
    protected String getOpenMessage() {
        // The opening message carries the access token, the member id, the mount ids and
        // CompareStore's ent ids, serialized with Gson.
        int memberId = CloudClient.getInstance().getMemberId();
        String access_token = CloudClient.getInstance().getToken();
        ArrayList<Integer> orgIds = new ArrayList<>();

        // orgIds is filled in place by queryMountIds.
        CompareStore.queryMountIds(null, orgIds);

        ArrayList<Integer> quitIds = CompareStore.getEntIds();

        // The second list is always sent empty.
        NotifyConnectData data = new NotifyConnectData(access_token, new ArrayList<Integer>(), orgIds, quitIds, memberId);
        Gson gson = new Gson();
        String jsonString = gson.toJson(data);

        return jsonString;
    }
}
