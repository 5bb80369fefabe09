/*
 * Collects ids of notifications to post and shows them when refresh runs. Negative ids are fixed
 * slots: -1 for sync or app download progress, -2 for the latest message and -3 for the latest
 * chat. Other ids are transfer record ids looked up through TransferDao. The add methods only
 * record an id in a map under a shared lock; refresh copies that map, sorts the ids so the fixed
 * slots come first, and builds each notification. Finished or failed transfers move to a list of
 * shown ids, which later trimming cancels, and clearAll resets pending transfers and empties both
 * collections.
 */
package com.velvovik.cloud.notify;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.NotificationCompat;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.activitys.TransManagerActivity;
import com.velvovik.library.data.MessageData;
import com.velvovik.library.data.RecordData;
import com.velvovik.library.database.NetInfoColumns;
import com.velvovik.library.net.ChatMessageStore;
import com.velvovik.library.net.TransferDao;
import com.velvovik.library.net.TransferItem;
import com.velvovik.library.util.DebugLog;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.yunku.cywp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class NotifyManager {
    Context context;
    /**
     * Guards notificationsMap, notificationIds and pendingMessage, which the add methods may
     * change while refresh is reading them.
     */
    final byte[] lock = new byte[0];
    /**
     * Pending ids to post on the next refresh; only the keys are used, and the Notification values
     * are empty placeholders.
     */
    HashMap<Long, Notification> notificationsMap;
    /**
     * Ids whose final notice (done, failed or sync finished) has been posted;
     * addTransferNotification ignores them until trimNotifications or clearAll drops them.
     */
    ArrayList<Long> notificationIds;
    /**
     * Reused for every in-progress transfer, each posted under its own id; fields set for one
     * transfer, such as the ticker, stay on the builder unless a later one overwrites them.
     */
    private NotificationCompat.Builder transferNotification;
    private NotificationCompat.Builder syncNotification;
    private NotificationCompat.Builder downloadNotification;
    /**
     * Latest message and chat waiting for slots -2 and -3; a newer add call replaces one not yet
     * posted, so only the last is shown.
     */
    private MessageData pendingMessage;
    private RecordData pendingChat;
    private NotificationManager notificationManager;

    static NotifyManager instance = null;

    /**
     * Counts for the -1 sync notice: equal values mean finished, so the initial 0 and 0 give the
     * finished notice, and both go back to 0 after it is posted.
     */
    int syncTotal = 0;
    int syncDone = 0;

    private NotifyManager(Context c) {
        this.context = c;
        this.notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationsMap = new HashMap<Long, Notification>();
        notificationIds = new ArrayList<Long>();
        transferNotification = new NotificationCompat.Builder(context);
        syncNotification = new NotificationCompat.Builder(context);

    }

    /**
     * Creates the single instance on the first call, with the application instance as its context.
     */
    public static NotifyManager getInstance() {
        if (instance == null) {
            instance = new NotifyManager(GKApplication.getInstance());
        }
        return instance;
    }

    /**
     * Does nothing if no instance exists yet; slot -1 is shared by the sync notice, app download
     * progress and the download error, so whichever is showing is removed.
     */
    public static void cancelProgressNotification() {
        if (instance != null) {
            instance.notificationManager.cancel(-1);
        }
    }

    private void updateNotifications() {

        // Works on a copy so the lock is held only while copying, not while the database is
        // queried and notifications are posted.
        HashMap<Long, Notification> temp = new HashMap<Long, Notification>();

        DebugLog.logTrace("NotifyManager", "update mNotificationsMap size is:" + notificationsMap.size());
        synchronized (lock) {
            temp.putAll(notificationsMap);
        }
        Long[] data = new Long[temp.size()];
        Set<Long> keys = temp.keySet();
        keys.toArray(data);
        DebugLog.logTrace("NotifyManager", "update temp size is:" + temp.size());
        // Ascending order puts -3, -2 and -1 before all transfer ids, e.g. {7, -1, -3} becomes
        // {-3, -1, 7}.
        sortIds(data);
        DebugLog.logTrace("NotifyManager", "update data is:" + data.toString());
        for (int i = 0; i < data.length; i++) {
            long id = data[i];
            DebugLog.logTrace("NotifyManager", "update id is:" + id);
            if (id == -2) {
                MessageData message;
                // Reads the message under the lock and, further down, clears it only if it is
                // still the same object, so a message added while this one was being built waits
                // for the next refresh.
                synchronized (lock) {
                    message = pendingMessage;
                }
                // The -2 key is never removed from the map here, so later refreshes reach this
                // check and skip until a new message is added.
                if (message == null || message.getMemberName() == null) {
                    continue;
                }
                NotificationCompat.Builder tempBuilder = new NotificationCompat.Builder(context);
                Intent intent = new Intent();
                intent.setClass(context, MainViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("has_news", true);

                String msg = message.getMemberName();
                String content = message.getRenderContent();
                // A defaults value of -1 turns on every default sound, vibration and light
                // setting.
                if (AppConfig.isRingtone(context)) {
                    tempBuilder.setDefaults(-1);
                }

                tempBuilder.setContentTitle(msg)
                        .setSmallIcon(R.drawable.ic_notification_logo)
                        .setContentText(content)
                        .setLights(0xFF1F5EA1, 400, 1200)
                        .setContentIntent(PendingIntent.getActivity(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setTicker(msg)
                        .setAutoCancel(true);
                notificationManager.notify((int) id, tempBuilder.build());
                synchronized (lock) {
                    if (pendingMessage == message) {
                        pendingMessage = null;
                    }
                }
            } else if (id == -3) {
                DebugLog.logTrace("NotifyManager", "chat content");
                if (pendingChat == null) {
                    continue;
                }
                Intent intent = new Intent();
                intent.setClass(context, MainViewActivity.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("has_chats", true);
                intent.putExtra("org_id", pendingChat.getOrgId());
                String title;
                String content;
                // With more than one stored chat message the title shows the count, e.g. 3
                // messages give the count-format title with 3; with one or none it uses the
                // record's own title.
                int count = ChatMessageStore.getInstance().getMessages().size();
                if (count > 1) {
                    title = String.format(context.getString(R.string.notification_title_format_chat_count), count);
                    content = pendingChat.getContent();
                } else {
                    title = pendingChat.getTitle();
                    content = pendingChat.getContent();
                }
                NotificationCompat.Builder tempBuilder = new NotificationCompat.Builder(context);
                tempBuilder.setContentTitle(title)
                        .setSmallIcon(R.drawable.ic_notification_logo)
                        .setContentText(content)
                        .setLights(0xFF1F5EA1, 400, 1200)
                        .setContentIntent(PendingIntent.getActivity(context, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                        .setTicker(title).setAutoCancel(true);
                if (AppConfig.isRingtone(context)) {
                    tempBuilder.setDefaults(-1);
                }
                notificationManager.notify((int) id, tempBuilder.build());
                // Cleared after posting; the -3 key stays in the map, so later refreshes stop at
                // the null check above.
                pendingChat = null;
            } else if (id == -1) {
                // Equal counts mean the sync is done: the slot leaves the pending map, goes into
                // notificationIds, and a fresh builder replaces the progress one so its ongoing
                // flag and progress bar do not carry over.
                if (syncTotal == syncDone) {
                    synchronized (lock) {
                        notificationsMap.remove(id);
                        notificationIds.add(id);
                    }

                    Intent intent = new Intent();
                    intent.putExtra("intentType", 1);
                    intent.setData(Uri.parse(NetInfoColumns.CONTENT_URI + "/" + id));

                    String title = String.format(context.getString(R.string.notification_title_format_sync_finish_count), syncTotal);
                    syncNotification = new NotificationCompat.Builder(context);
                    syncNotification.setContentTitle(title)
                            .setSmallIcon(android.R.drawable.stat_sys_upload)
                            .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                            .setTicker(title)
                            .setAutoCancel(true);
                    notificationManager.notify((int) id, syncNotification.build());
                    // Reset after the finished notice so the next sync counts from zero.
                    syncDone = 0;
                    syncTotal = 0;
                } else {
                    // Progress is a whole-number percent, e.g. 3 of 12 done gives 3*100/12 = 25.
                    String title = String.format(context.getString(R.string.notification_title_format_sync_progress), syncDone, syncTotal);

                    Intent intent = new Intent();
                    intent.putExtra("intentType", 1);
                    intent.setData(Uri.parse(NetInfoColumns.CONTENT_URI + "/" + id));
                    syncNotification.setContentTitle(title)
                            .setSmallIcon(android.R.drawable.stat_sys_upload)
                            .setOngoing(true)
                            .setProgress(100, syncDone * 100 / syncTotal, false)
                            .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                            .setTicker(title)
                            .setAutoCancel(false);
                }
                notificationManager.notify((int) id, syncNotification.build());
            } else {
                NotificationCompat.Builder tempBuilder = new NotificationCompat.Builder(context);
                // A record no longer in the transfer list is skipped, and its id stays in the
                // pending map until clearAll.
                TransferItem file = TransferDao.getItemById(id);
                if (file == null) {
                    continue;
                }
                String title;
                int icon;
                // Type 1 gets the download icon and any other type the upload icon; the finished
                // case below swaps in the matching done icon.
                if (1 == file.type) {
                    icon = android.R.drawable.stat_sys_download;
                } else {
                    icon = android.R.drawable.stat_sys_upload;
                }

                switch (file.state) {

                    case 4: {//success
                        // Finished and failed records leave the pending map and go to
                        // notificationIds, so each is posted once and later trimmed.
                        synchronized (lock) {
                            notificationsMap.remove(id);
                            notificationIds.add(id);
                        }
                        // Tapping opens the file: an upload through its stored uri, a download
                        // through its local path, each with the record's mime type.
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        title = context.getString(R.string.notification_title_format_download_finish, file.name);
                        if (2 == file.type) {
                            intent.setDataAndType(Uri.parse(file.uri), file.mimeType);
                            icon = android.R.drawable.stat_sys_upload_done;
                            title = context.getString(R.string.notification_title_format_upload_finish, file.name);
                        } else {
                            intent.setDataAndType(Uri.fromFile(new File(file.localPath)), file.mimeType);
                            icon = android.R.drawable.stat_sys_download_done;
                        }
                        tempBuilder.setContentTitle(title)
                                .setSmallIcon(icon)
                                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                                .setTicker(title)
                                .setAutoCancel(true);

                        notificationManager.notify((int) id, tempBuilder.build());
                        break;
                    }

                    case 5: {//错误
                        synchronized (lock) {
                            notificationsMap.remove(id);
                            notificationIds.add(id);
                        }
                        // This intent names no component, action or data.
                        Intent intent = new Intent();
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        title = context.getString(R.string.notification_title_format_download_failed, file.name);
                        tempBuilder.setContentTitle(title)
                                .setSmallIcon(icon)
                                .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                                .setTicker(title)
                                .setAutoCancel(true);

                        notificationManager.notify((int) id, tempBuilder.build());
                        break;
                    }

                    default:
                        Intent intent = new Intent();
                        intent.setClass(context, TransManagerActivity.class);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // The content uri ending in the record id makes each transfer's intent
                        // distinct, so request code 0 with FLAG_UPDATE_CURRENT still yields a
                        // separate PendingIntent per transfer.
                        intent.setData(Uri.parse(NetInfoColumns.CONTENT_URI + "/" + id));
                        title = "";
                        if (2 == file.type) {
                            title = context.getString(R.string.notification_title_format_upload, file.name);
                            icon = android.R.drawable.stat_sys_upload;
                            intent.putExtra("intentType", 1);
                        } else if (1 == file.type) {
                            title = context.getString(R.string.notification_title_format_download, file.name);
                        }
                        String content = DensityUtil.formatProgress(file.totalSize, file.transferredSize);
                        // State 2 replaces the byte counts with a compressing text and an
                        // indeterminate bar.
                        if (file.state == 2){
                            content = context.getString(R.string.tip_is_compressing);
                            transferNotification.setContentTitle(title)
                                    .setContentText(content)
                                    .setProgress(0, 0, true) // 进度不确定
                                    .setSmallIcon(icon)
                                    .setOngoing(true)
                                    .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                                    .setAutoCancel(false);
                        }else if (file.totalSize == 0) {
                            // A total size of zero also gets an indeterminate bar, which keeps the
                            // percent division below from dividing by zero.
                            transferNotification.setContentTitle(title)
                                    .setContentText(content)
                                    .setProgress(0, 0, true) // 进度不确定
                                    .setSmallIcon(icon)
                                    .setOngoing(true)
                                    .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                                    .setAutoCancel(false);
                        } else {
                            // The percent is worked out in long before the cast, e.g. 512 of 2048
                            // bytes gives 25.
                            transferNotification.setContentTitle(title)
                                    .setContentText(content)
                                    .setProgress(100, (int) (file.transferredSize * 100 / file.totalSize), false)
                                    .setSmallIcon(icon)
                                    .setTicker(title)
                                    .setOngoing(true)
                                    .setContentIntent(PendingIntent.getActivity(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT))
                                    .setAutoCancel(false);
                        }
                        notificationManager.notify((int) id, transferNotification.build());
                        break;
                }
            }
            // The ids were already copied into data, so clearing temp does not shorten the loop.
            temp.clear();
        }
        // Runs after every refresh to cancel finished notices once more than one has gathered.
        trimNotifications();
    }

    /**
     * Cancels finished, failed or deleted transfer notifications. It removes at most size - 1 of
     * them, so with 5 ids at most 4 go and one always stays. Reserved negative ids are never trimmed.
     */
    private void trimNotifications() {
        Long id;
        // One less than the list size, so a list of one id or none returns at once.
        int count = notificationIds.size() - 1;
        if (count <= 0) {
            return;
        }
        TransferItem file;
        int i = 0;
        try {
            // The lock is held for the whole walk because iterator.remove changes the list that
            // addTransferNotification checks.
            synchronized (lock) {
                Iterator<Long> iterator = notificationIds.iterator();
                while (iterator.hasNext()) {
                    id = iterator.next();
                    if (id < 0) {
                        continue;
                    }

                    file = TransferDao.getItemById(id);
                    // A record deleted from the transfer list (e.g. a failed one sent again) goes too.
                    if (file == null || file.state == 5 || file.state == 4) {
                        iterator.remove();
                        notificationManager.cancel(id.intValue());
                        i++;
                    }
                    if (count <= i) {
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // An exception from the lookup or the cancel ends the trim; ids already removed stay
            // removed and the rest wait for the next refresh.
            DebugLog.logError("NotifyManager", "deleteNotifincationMore(): error:" + e.toString());
        }
    }

    /**
     * Only records the slot; nothing is posted until refresh runs.
     */
    public void addMessageNotification(MessageData message) {
        synchronized (lock) {
            pendingMessage = message;
            Notification n = new Notification();
            notificationsMap.put(-2l, n);
        }
    }

    /**
     * Same pattern as messages, using slot -3.
     */
    public void addChatNotification(RecordData data) {
        synchronized (lock) {
            pendingChat = data;
            Notification n = new Notification();
            notificationsMap.put(-3l, n);
        }
    }

    /**
     * A transfer record id (DownloadObserver hands on each changed row): refresh shows its progress,
     * then its end. An id whose end was already shown is not shown again.
     */
    public void addTransferNotification(long id) {
        synchronized (lock) {
            // Once trimNotifications or clearAll drops the id from notificationIds, the same id
            // can be added again.
            if (!notificationIds.contains(id)) {
                notificationsMap.put(id, new Notification());
            }
        }
    }

    /**
     * Posts on slot -1 with a percent bar; the builder is created once and reused, so each call
     * updates the same notification.
     */
    public void showDownloadProgress(String name, int progress) {

        if (downloadNotification == null) {
            downloadNotification = new NotificationCompat.Builder(context);
        }
        String title = String.format(context.getString(R.string.notification_title_format_download), name);
        downloadNotification.setContentTitle(title).setContentText(progress + "%").setProgress(100, progress, false).setSmallIcon(R.drawable.ic_notification_logo).setTicker(title).setOngoing(true);
        downloadNotification.setAutoCancel(false);
        notificationManager.notify(-1, downloadNotification.build());
    }

    /**
     * In-place bubble sort, ascending; after pass i the largest i+1 ids sit in their final places
     * at the end.
     */
    void sortIds(Long[] ids) {
        long temp;
        for (int i = 0; i < ids.length; i++) {
            for (int j = 0; j < ids.length - i - 1; j++) {
                if (ids[j] > ids[j + 1]) {
                    temp = ids[j];
                    ids[j] = ids[j + 1];
                    ids[j + 1] = temp;
                }
            }
        }
    }

    /**
     * Call after the add methods so their ids are posted.
     */
    public void refresh() {
        updateNotifications();
    }

    /**
     * Posts only while downloadNotification is still null, that is when showDownloadProgress has
     * not run on this instance; otherwise the call shows nothing.
     */
    public void showApkDownloadError() {
        if (downloadNotification == null) {
            downloadNotification = new NotificationCompat.Builder(context);
            String title = context.getString(R.string.tip_downloading_new_apk_error);
            downloadNotification.setContentTitle(title).setSmallIcon(R.drawable.ic_notification_logo).setTicker(title).setOngoing(false);
            downloadNotification.setAutoCancel(true);
            notificationManager.notify(-1, downloadNotification.build());
        }
    }

    public void clearAll() {
        pendingMessage = null;
        synchronized (lock) {
            // Walks the pending ids under the lock; reserved negative ids and ids with no transfer
            // record are skipped, and the rest get status writes through the transfer manager and
            // the database before both collections are emptied.
            Set<Long> keys = notificationsMap.keySet();
            DebugLog.logTrace("NotifyManager", "del all sizie is:" + keys.size());
            for (long id : keys) {
                if (id < 0) {
                    continue;
                }
                DebugLog.logTrace("NotifyManager", "del all  is : " + id);
                TransferItem file = TransferDao.getItemById(id);
                if (file == null) {
                    continue;
                }
                AppContext.getInstance().getTransferManager().setStatus(id, 0);
                AppContext.getInstance().getTransferDatabase().setStatus(id, 0);
                AppContext.getInstance().getTransferDatabase().setStatus(id, 1);
            }
            notificationsMap.clear();
            notificationIds.clear();
        }
        // Removes every notification this app has posted, including the -1, -2 and -3 slots.
        notificationManager.cancelAll();
    }
}
