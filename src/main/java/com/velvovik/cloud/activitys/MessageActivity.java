/*
 * Shows the message list: the cached first page at once, then a fresh page from loadMessagesSince
 * replaces it. Replies reach onResult by request code: 91 a page of messages, 93 marking read, 99
 * a sent reply, 124 a file lookup. Paging uses earliestMessageId and the loadingMore flag, which
 * setLoadingMore sets; a full page of 50 keeps the load-more footer. A broadcast receiver for
 * connectivity and download actions lives from onCreate to onDestroy, which also cancels the three
 * tracked tasks.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.adapter.MessageListAdapter;
import com.velvovik.cloud.adapter.OnMessageActionListener;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.data.FileInfoResult;
import com.velvovik.cloud.transfer.FileOpenDialog;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.AppConfig;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.data.ChatMetaData;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.MessageData;
import com.velvovik.library.data.MessageListData;
import com.velvovik.library.data.MessageOption;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.data.PermissionSet;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.net.CompareStore;
import com.velvovik.library.net.IntentActions;
import com.velvovik.library.popup.ActionCallback;
import com.velvovik.library.popup.ActionItem;
import com.velvovik.library.popup.ActionPopupWindow;
import com.velvovik.library.popup.ItemClickCallback;
import com.velvovik.library.util.MessageCache;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

/**
 * The message inbox ("updates"): newest 50 first, older ones page by page. Opening it clears the
 * unread count of the drawer flag and marks the loaded messages read on the server. A row's action
 * icon offers the message's options (do_action) or, for a message about a chat file, a reply to
 * that chat and a jump to the file.
 */
public class MessageActivity extends BaseActivity implements ApiCallback, OnMessageActionListener {
    /**
     * Spinner inside the footer; showLoadMore hides it.
     */
    View loadingProgressView;

    /**
     * Footer label; showLoadMore resets it to the load-more text.
     */
    TextView loadingTextView;

    /**
     * Footer row, present in the list only while more pages may exist.
     */
    View loadMoreView;

    /**
     * Id of the oldest message shown, taken from the last item of each non-empty page; it is
     * parsed as a long, so message ids must be numeric.
     */
    long earliestMessageId;

    AsyncTask loadTask;

    AsyncTask requestTask;

    /**
     * File lookup started by openFile.
     */
    AsyncTask fileRequestTask;

    /**
     * True while the expected reply is an older page rather than the first: it picks between
     * appending and replacing, and decides whether the footer returns after a failure.
     */
    private boolean loadingMore;

    private ListView listView;

    private TextView emptyView;

    private MessageListAdapter adapter;

    private MessageReceiver receiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().show();
        setTitle(R.string.title_message);
        setContentView(R.layout.message_layout);
        listView = (ListView) findViewById(R.id.list);
        emptyView = (TextView) findViewById(R.id.empty);

        // Inflated once and reused; showLoadMore adds or removes this same view.
        loadMoreView = getLayoutInflater().inflate(R.layout.message_footer, null);
        loadingProgressView = loadMoreView.findViewById(R.id.message_load_more_pb);
        loadingTextView = (TextView) loadMoreView.findViewById(R.id.message_load_more_tv);
        loadMoreView.setOnClickListener(new MessageLoadMoreClickListener(this));

        // the first page kept from the last visit shows until the new one arrives
        ArrayList<MessageData> messages = new ArrayList<MessageData>();
        // With no cache or no list the adapter starts empty, and the empty view shows the loading
        // text.
        MessageListData cached = MessageCache.getMessages();
        if (cached != null && cached.getList() != null) {
            messages.addAll(cached.getList());
        }
        adapter = new MessageListAdapter(this, messages, this);
        listView.setAdapter(adapter);
        listView.setEmptyView(emptyView);
        emptyView.setText(R.string.tip_is_loading);

        AppConfig.setPushMessageCount(this, 0);

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(IntentActions.ACTION_DOWNLOAD);
        receiver = new MessageReceiver(this);
        registerReceiver(receiver, filter);

        // Fetches the first page with 0 as the argument; the page reply is handled under code 91
        // in onResult.
        loadTask = CloudClient.getInstance().loadMessagesSince(this, this, 0);
    }

    @Override
    protected void onDestroy() {
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        // All three tracked tasks are cancelled; null entries are skipped.
        for (AsyncTask task : new AsyncTask[]{loadTask, requestTask, fileRequestTask}) {
            if (task != null) {
                task.cancel(true);
            }
        }
        super.onDestroy();
    }

    void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
    }

    /**
     * Resets the footer to its idle look, then keeps exactly one copy in the list: added only when
     * more is expected and none is there, removed only when none is expected. A page of 50 adds
     * it; a later page of 12 removes it.
     */
    private void showLoadMore(boolean hasMore) {
        loadingProgressView.setVisibility(View.GONE);
        loadingTextView.setText(R.string.message_load_more);
        loadMoreView.setEnabled(true);
        if (hasMore && listView.getFooterViewsCount() == 0) {
            listView.addFooterView(loadMoreView);
        } else if (!hasMore && listView.getFooterViewsCount() > 0) {
            listView.removeFooterView(loadMoreView);
        }
    }

    @Override
    public void onAction(MessageListAdapter messageListAdapter, int position, View v) {
        // The file row opens the file at once with isLocal false; any other view gets the menu.
        MessageData message = (MessageData) messageListAdapter.getItem(position);
        if (v.getId() == R.id.message_item_file_view_ll) {
            openFile(message.getMetaData(), false);
            return;
        }
        ArrayList<String> titles = new ArrayList<String>();
        ItemClickCallback listener;
        ActionCallback dismissListener;
        // Server options come first. Reply and view-file appear only for a message with no options
        // but with chat metadata, and view-file only when that metadata has a full path; a message
        // with neither gets no menu.
        if (message.getOptDataList().size() > 0) {
            for (MessageOption option : message.getOptDataList()) {
                titles.add(option.getName());
            }
            listener = new MessageOptionListener(this, message);
            dismissListener = new MessageEmptyCallback(this);
        } else if (message.getMetaData() != null) {
            titles.add(getString(R.string.message_reply));
            if (!TextUtils.isEmpty(message.getMetaData().getFullpath())) {
                titles.add(getString(R.string.message_view_file));
            }
            listener = new MessageMenuListener(this, message, message.getMetaData());
            dismissListener = new MessageNoopCallback(this);
        } else {
            return;
        }
        // bottom menu as the file list builds it: first, middle and last rows, then cancel
        ActionPopupWindow window = new ActionPopupWindow(this, R.layout.bottom_slide_menu);
        // With one title the type is 2; with reply and view file they are 2 and 4; cancel always
        // gets 1.
        for (int i = 0; i < titles.size(); i++) {
            ActionItem item = new ActionItem(0, titles.get(i), R.layout.bottom_sliding_btn);
            item.setSlideType(i == 0 ? 2 : (i == titles.size() - 1 ? 4 : 3));
            window.addItem(item);
        }
        ActionItem cancelItem = new ActionItem(1, getString(R.string.cancel), R.layout.bottom_sliding_btn);
        cancelItem.setSlideType(1);
        window.addItem(cancelItem);
        window.setCoverEnabled(true);
        window.setListener(listener);
        window.showWithOverlay(getWindow().getDecorView().findViewById(android.R.id.content), null);
        window.setDismissListener(dismissListener);
    }

    /**
     * Reply: the text goes to the chat of the message's library.
     */
    void showReplyDialog(MessageData message) {
        // The message's library must be in the local mount list; otherwise a toast is shown and no
        // dialog opens.
        MountMemberInfo contact = CompareStore.getMountById(message.getMountId());
        if (contact == null) {
            MessageUtil.showToast(R.string.lib_be_moved_or_have_not_be_synced);
            return;
        }
        View layout = getLayoutInflater().inflate(R.layout.alert_dialog_edit_with_check, null);
        EditText editText = (EditText) layout.findViewById(R.id.dialog_edit);
        AlertDialogBuilder.create(this).setTitle(getString(R.string.message_reply)).setCustomView(layout)
                .setNegativeButton((ButtonCallback) null)
                .setPositiveButton(new SendTextDialogCallback(this, contact, message))
                .build().show();
    }

    /**
     * Looks the file up by its unique hash (it may have moved); MessageSendCallback then asks for
     * its current state: isLocal (or a folder) shows it on the main screen, else it is opened.
     */
    void openFile(ChatMetaData metaData, boolean isLocal) {
        // The reply goes to MessageSendCallback rather than to this activity; the task is kept so
        // onDestroy can cancel it, and a null task shows no progress dialog.
        fileRequestTask = CloudClient.getInstance().checkFileExist(metaData.getHash(), metaData.getMount_id(),
                metaData.getDir(), new MessageSendCallback(this, metaData, isLocal));
        if (fileRequestTask != null)
            MessageUtil.showProgressDialog(this, getString(R.string.tip_is_handling), fileRequestTask);
    }

    @Override
    public void onResult(int requestCode, Object object, int errorCode) {
        // Error code 1 is a network failure for any request: the dialog closes, and if an older
        // page was pending the footer comes back so it can be tried again.
        if (errorCode == 1) {
            MessageUtil.dismissProgressDialog(this);
            MessageUtil.showToast(R.string.tip_net_is_not_available);
            if (loadingMore) {
                showLoadMore(true);
            }
            return;
        }
        switch (requestCode) {
            // A page reply does not close the progress dialog.
            case 91:
                onMessagesLoaded((MessageListData) object);
                break;
            // Marking read: on 200 the reply's object is the id string handed to the adapter.
            case 93:
                MessageUtil.dismissProgressDialog(this);
                if (object == null) {
                    MessageUtil.showToast(R.string.tip_connect_server_failed);
                } else if (((BaseResponse) object).getCode() == 200) {
                    adapter.markRead((String) ((BaseResponse) object).getObj());
                } else {
                    MessageUtil.showToast(((BaseResponse) object).getErrorMsg());
                }
                break;
            // A sent reply; with no response, or an empty error message, the generic connection
            // failure toast is shown.
            case 99:
                MessageUtil.dismissProgressDialog(this);
                if (object != null && ((BaseResponse) object).getCode() == 200) {
                    MessageUtil.showToast(R.string.sending_success);
                } else if (object != null && !TextUtils.isEmpty(((BaseResponse) object).getErrorMsg())) {
                    MessageUtil.showToast(((BaseResponse) object).getErrorMsg());
                } else {
                    MessageUtil.showToast(R.string.tip_connect_server_failed);
                }
                break;
            // File lookup result, handled after the dialog closes.
            case 124:
                MessageUtil.dismissProgressDialog(this);
                onFileChecked((FileInfoResult) object);
                break;
        }
    }

    private void onMessagesLoaded(MessageListData data) {
        // Once any page reply arrives the empty view stops saying loading.
        emptyView.setText(R.string.tip_no_message);
        // On failure the footer returns only if an older page was being requested.
        if (data == null || data.getCode() != 200) {
            MessageUtil.showToast(data == null ? getString(R.string.tip_connect_server_failed) : data.getErrorMsg());
            showLoadMore(loadingMore);
            return;
        }
        ArrayList<MessageData> list = data.getList();
        // Older pages are appended, while the first page replaces everything shown, including the
        // cached messages.
        if (loadingMore) {
            adapter.addMessages(list);
        } else {
            adapter.setMessages(list);
        }
        adapter.notifyDataSetChanged();
        if (list.size() > 0) {
            // An empty page leaves the previous value in place.
            earliestMessageId = Long.parseLong(list.get(list.size() - 1).getId());
        }
        // A full page of 50 means more may exist: 50 keeps the footer, 49 removes it.
        showLoadMore(list.size() >= 50);

        // Only this page's unread ids are joined with commas, so ids 7, 9 and 12 become "7,9,12"
        // in one request; nothing is sent when all are read.
        ArrayList<String> unread = new ArrayList<String>();
        for (MessageData message : list) {
            if (message.isUnread()) {
                unread.add(message.getId());
            }
        }
        if (unread.size() > 0) {
            CloudClient.getInstance().refreshStatus(this, TextUtils.join(",", unread));
        }
    }

    private void onFileChecked(FileInfoResult result) {
        if (result == null) {
            MessageUtil.showToast(R.string.tip_connect_server_failed);
            return;
        }
        if (result.getCode() != 200) {
            MessageUtil.showToast(result.getErrorMsg());
            return;
        }
        // Without read or preview rights only a tip is shown, worded for a folder when type is 1
        // and for a file otherwise.
        if (!result.getMeta().canRead() && !result.getMeta().canPreview()) {
            MessageUtil.showTip(getString(result.getType() == 1 ? R.string.view_this_folder : R.string.view_this_file));
            return;
        }
        // Mode 2 opens the main view at the file's path and closes the inbox; any other mode opens
        // the file from here.
        if (result.getMode() == 2) {
            Intent intent = new Intent(this, MainViewActivity.class);
            intent.putExtra("fullpath", result.getFullPath());
            intent.putExtra("mount_id", result.getMountId());
            intent.putExtra("dir", result.getType());
            intent.putExtra("redirect_file", 0);
            startActivity(intent);
            finish();
            return;
        }
        FileInfo info = (FileInfo) result.getExtra();
        // Permissions come from the library in the local mount list; if it is missing there, a
        // toast replaces opening.
        MountMemberInfo memberInfo = CompareStore.getMountById(info.getMountId());
        PermissionSet property = memberInfo == null ? null : memberInfo.getPermissions();
        if (property == null) {
            MessageUtil.showToast(R.string.lib_be_moved_or_have_not_be_synced);
        } else if (StringUtils.isImage(info.getName())) {
            Intent intent = new Intent(this, GalleryUrlActivity.class);
            intent.putExtra("gallery_mode", 0);
            intent.putExtra("mount_id", info.getMountId());
            intent.putExtra("uuidhash", info.getUuidHash());
            intent.putExtra("filehash", info.getFileHash());
            intent.putExtra("filename", info.getName());
            intent.putExtra("fullpath", info.getFullPath());
            intent.putExtra("filesize", info.getSize());
            intent.putExtra("last_member_name", info.getLastMemberName());
            intent.putExtra("dateline", info.getDateline());
            intent.putExtra("mount_property_data", property);
            intent.putExtra("ent_id", memberInfo.getEntId());
            startActivity(intent);
        } else if (StringUtils.isPreviewable(info.getName())) {
            Intent intent = new Intent(this, PreviewActivity.class);
            intent.putExtra("filedata", info);
            // file_read comes from the library's permissions, not from the file's meta.
            intent.putExtra("file_read", property.canRead());
            startActivity(intent);
        } else if (result.getMeta().canRead()) {
            // Reached only for a name that is neither an image nor previewable and whose meta
            // allows reading.
            FileOpenDialog.getInstance().show(this, info, 0);
        } else {
            MessageUtil.showToast(R.string.unsupported_to_preview);
        }
    }
}
