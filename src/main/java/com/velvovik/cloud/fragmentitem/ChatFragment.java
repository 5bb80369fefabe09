/*
 * Chat screen for one org chat, kept as a single shared fragment. setMountInfo or setTargetTime
 * choose the chat and reset state, and loadChat then builds a ChatAdapter from ChatMessageStore
 * once per reset. loadMore prepends older pages of 50 while a header row is shown. onMessage feeds
 * live messages into the adapter through a debounced handler. resendMessage sends through
 * ChatSocketManager, and onResult saves command 99 results back to the store. Tapped file messages
 * start CloudClient.checkFileExist, and command 124 results open the file list, a gallery, a
 * preview or an open dialog depending on the result mode.
 */
package com.velvovik.cloud.fragmentitem;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.activitys.GalleryUrlActivity;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.activitys.PreviewActivity;
import com.velvovik.cloud.adapter.ChatActionListener;
import com.velvovik.cloud.adapter.ChatAdapter;
import com.velvovik.cloud.adapter.TextInsertListener;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.data.FileInfoResult;
import com.velvovik.cloud.socket.ChatSocketManager;
import com.velvovik.cloud.transfer.FileOpenDialog;
import com.velvovik.cloud.views.MessageListView;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.data.ChatMetaData;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.data.PermissionSet;
import com.velvovik.library.data.TaskData;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.net.ChatMessageStore;
import com.velvovik.library.net.MessageListener;
import com.velvovik.library.net.CompareStore;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;
import java.util.Arrays;

public class ChatFragment extends Fragment implements TextInsertListener, ChatActionListener, ApiCallback, MessageListener {

    /**
     * One shared instance per process. onDetach() clears it, so refreshIfAlive then does nothing and the
     * next getInstance builds a new fragment.
     */
    private static ChatFragment instance = null;

    /**
     * Receives what-codes 6, 7 and 8 from onMessage, notifyUpdate and refreshIfAlive;
     * FragmentHandler decides what each code does.
     */
    final Handler handler = new FragmentHandler(this);

    MessageListView listView;

    private View selectedFileView;
    /**
     * Adapter position that scrollToEnd last moved to on its short-scroll path; a new target that
     * differs from it counts there as a change. resetState sets it back to 0.
     */
    private int lastCount;

    Button sendButton;
    EditText editText;
    int chatId;
    int entId;

    FileInfo selectedFile;
    PermissionSet mountProperty;
    int dirType;
    String chatTitle;

    /**
     * Task from checkFileExist in openChatItem; the loading dialog is bound to it, and no dialog
     * is shown when it is null.
     */
    AsyncTask loadTask;

    /**
     * Loading row that is the list's only header while hasMore is true; it is removed once a page
     * returns fewer than 50 messages.
     */
    View headerView;
    boolean hasMore = true;
    boolean loadingMore;
    boolean hasPendingScroll;
    ArrayList<TaskData> messages;
    ChatAdapter chatAdapter;
    private int targetPosition;
    /**
     * Counter passed to the page query in loadMore; it is 0 after a reset and grows by 50 before
     * each page, so the first page passes 50, then 100.
     */
    private int loadedCount;
    /**
     * Set through setTargetTime. A value above 0 makes loadChat load messages back to this time
     * and select that position instead of scrolling to the bottom.
     */
    private long targetTime;

    /**
     * True once loadChat has run since the last reset, even if the fragment was not added; only
     * resetState makes loadChat build again.
     */
    private boolean loaded;

    /**
     * Time taken in loadChat. It is saved as the chat's dateline and passed unchanged to every
     * page query in loadMore, so all pages share one bound.
     */
    private long lastLoadTime;

    public static synchronized ChatFragment getInstance() {
        if (instance == null) {
            instance = new ChatFragment();
        }
        return instance;
    }

    public static void refreshIfAlive() {
        if (instance != null) {
            instance.handler.sendEmptyMessage(8);
        }
    }

    /**
     * Needs getView() to be non-null, so onActivityCreated calls it. The header is inflated
     * without a parent and hidden; it is only added to the list in loadChat.
     */
    private void initViews() {
        listView = (MessageListView) getView().findViewById(R.id.message_list);
        View emptyView = getView().findViewById(R.id.empty_ll);
        listView.setEmptyView(emptyView);

        headerView = getActivity().getLayoutInflater().inflate(R.layout.chat_header, null);
        headerView.setVisibility(View.GONE);

        editText = (EditText) getView().findViewById(R.id.chat_edit);
        sendButton = (Button) getView().findViewById(R.id.chat_send_btn);
        // SendClickListener is only attached in loadChat, after the user id has been read.
        sendButton.setEnabled(false);

        editText.addTextChangedListener(new ContentLengthWatcher(this));

        editText.setOnFocusChangeListener(new InputFocusListener(this));
        listView.setOnScrollListener(new ListScrollListener(this));
        listView.setOnSizeChangedListener(new LayoutChangeListener(this));

        getView().findViewById(R.id.chat_at_btn).setOnClickListener(new RemindMemberClickListener(this));
        getView().findViewById(R.id.chat_add_btn).setOnClickListener(new SelectFolderClickListener(this));
    }

    /**
     * Returns to the unloaded state: the next loadChat rebuilds the adapter, paging restarts at 0
     * and any chosen file is dropped.
     */
    private void resetState() {
        loaded = false; //加载状态
        loadingMore = false;
        hasMore = true;
        lastCount = 0;
        loadedCount = 0;
        hideSelectedFile();
    }

    private void scrollToBottom() {
        // Posted through the list so the scroll runs after work already queued on the UI thread,
        // such as what follows setAdapter in loadChat.
        listView.post(new ScrollToBottomRunnable(this));
    }

    /**
     * Reads the next 50 older messages synchronously from ChatMessageStore and prepends them,
     * keeping the former first message on screen. It clears loadingMore at the end, even for an
     * empty page.
     */
    final void loadMore() {
        loadedCount += 50;

        ArrayList<TaskData> newMessages = ChatMessageStore.getInstance().queryMessages(chatId, lastLoadTime, 0L, loadedCount, 50);

        // A short page ends the history: the header is removed and hasMore turns false.
        if (newMessages.size() < 50) {
            hasMore = false;
            listView.removeHeaderView(headerView);
        }

        if (newMessages.size() > 0) {
            chatAdapter.prependMessages(newMessages);
            int headerHeight = getResources().getDimensionPixelSize(R.dimen.loading_more_progress_bar_height);

            // Selects the row that was first before the prepend, shifted by one while the header
            // still holds position 0. With 50 new rows the header stays and 51 is selected. With
            // 30, the header was just removed, so 30 is selected, placed headerHeight pixels below
            // the top.
            int selectPos = listView.getHeaderViewsCount() > 0 ? newMessages.size() + 1 : newMessages.size();
            listView.setSelectionFromTop(selectPos, headerHeight);
        }

        loadingMore = false;
    }

    /**
     * selectedFile is only cleared after showSelectedFile has found the view.
     */
    final void hideSelectedFile() {
        if (selectedFileView != null) {
            selectedFileView.setVisibility(View.GONE);
            selectedFile = null;
        }
    }

    /**
     * Starts checkFileExist with the message's hash, mount id and dir flag. SendResultCallback
     * receives the outcome together with the mode and metadata.
     */
    void openChatItem(ChatMetaData metaData, int mode) {
        loadTask = CloudClient.getInstance().checkFileExist(metaData.getHash(), metaData.getMount_id(),
                metaData.getDir(), new SendResultCallback(this, mode, metaData));
        if (loadTask != null)
            MessageUtil.showLoading(getActivity(), getString(R.string.tip_is_handling), loadTask);
    }

    /**
     * Scrolls to the last row when the bottom should stay in view. force skips the bottom test,
     * and delta is a height change in pixels supplied by the caller.
     */
    void scrollToEnd(boolean force, int delta) {
        int lastPos = listView.getLastVisiblePosition();
        int newPos = 0;

        // With a header at position 0 the last message sits at the adapter count, and without one
        // at count minus 1; for 10 messages that is 10 or 9.
        if (listView.getHeaderViewsCount() > 0) {
            newPos = chatAdapter.getCount();
        } else {
            newPos = chatAdapter.getCount() - 1;
        }

        // Returns when no row is visible yet, or when an empty adapter without a header gives -1.
        if (lastPos < 0 || newPos < 0) {
            return;
        }

        // getChildAt takes an index among visible children, so the position is offset by the first
        // visible one. Without a view, bottom and height stay 0.
        View lastChild = listView.getChildAt(lastPos - listView.getFirstVisiblePosition());
        int lastItemBottom = 0;
        int lastItemHeight = 0;
        if (lastChild != null) {
            lastItemBottom = lastChild.getBottom();
            lastItemHeight = lastChild.getHeight();
        }

        int height = listView.getHeight();

        // A last row taller than the list cannot fit, so it is handled by lining up its bottom
        // with the list's bottom.
        boolean lastTooHigh = lastItemHeight > height;
        // At the bottom means something changed and the last row, moved by delta, still ends above
        // the bottom padding. With height 1000, padding 20, bottom 900 and delta 50, 950 <= 980
        // holds.
        boolean lastAvailable = force || ((delta != 0 || newPos != lastCount) && (lastItemBottom + delta <= height - listView.getPaddingBottom()));

        if (lastAvailable || (lastTooHigh && newPos == lastPos)) {
            // A change of more than 200 pixels jumps without animation and leaves lastCount as it
            // was.
            if (Math.abs(delta) > 200) {
                if (lastTooHigh)
                    listView.setSelectionFromTop(newPos, height - lastItemHeight);
                else
                    listView.setSelection(newPos);
            } else {
                // More than 20 rows away, it jumps instead of animating and returns before
                // lastCount is updated.
                if ((newPos - lastPos) > 20) {
                    listView.setSelection(newPos);
                    return;
                }
                // Height minus the row height is a negative top offset: a 1500-pixel row in a
                // 1000-pixel list is placed at -500, so its bottom meets the list's bottom.
                if (lastTooHigh)
                    listView.setSelectionFromTop(newPos, height - lastItemHeight);
                else {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                        listView.smoothScrollToPosition(newPos);
                    } else {
                        listView.setSelection(newPos);
                    }
                }
                lastCount = newPos;
            }
        }
    }

    /**
     * Builds the adapter once per reset and needs initViews to have run. It records the load time,
     * reads either the latest 50 messages or all messages back to targetTime, and registers this
     * fragment with ChatMessageStore. It then scrolls to the bottom or selects the target.
     */
    public void loadChat() {
        if (!loaded) {
            if (isAdded()) {
                lastLoadTime = System.currentTimeMillis();
                ChatMessageStore.getInstance().saveMessageDateline(chatId, lastLoadTime);

                if (targetTime > 0) {
                    messages = new ArrayList<TaskData>();
                    targetPosition = ChatMessageStore.getInstance().loadAllMessages(messages, chatId, lastLoadTime, targetTime);
                } else {
                    messages = ChatMessageStore.getInstance().queryMessages(chatId, lastLoadTime, 0L, 0, 50);
                }

                int userId = CloudClient.getInstance().getUserId();
                chatAdapter = new ChatAdapter(getActivity(), messages, userId, chatId, this, this);

                sendButton.setOnClickListener(new SendClickListener(this, userId));
                // Only a full first page adds the header: 50 rows adds it, 37 rows does not.
                hasMore = (chatAdapter.getCount() == 50);

                if (hasMore) {
                    listView.addHeaderView(headerView);
                }

                listView.setAdapter(chatAdapter);
                ChatMessageStore.getInstance().registerChatWindow(this, getClass().getSimpleName());

                if (targetTime == 0) {
                    scrollToBottom();
                } else {
                    listView.setSelection(targetPosition);
                }
                targetTime = 0;
            }
            loaded = true;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.chat_layout, container, false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 1013 inserts the returned remind_persons text at the cursor and reopens the keyboard.
        // 1014 shows the returned file in the selected-file row. Other codes and results that are
        // not OK are ignored.
        switch (requestCode) {
            case 1013: {

                if (resultCode == Activity.RESULT_OK) {
                    String ids = data.getStringExtra("remind_persons");
                    if (editText != null) {
                        int pos = editText.getSelectionStart();

                        editText.getText().insert(pos, ids);
                        DensityUtil.showKeyboard(getActivity(), editText);
                    }
                }
                break;
            }
            case 1014: {
                if (resultCode == Activity.RESULT_OK) {
                    FileInfo selected = data.getParcelableExtra("filedata");
                    showSelectedFile(selected);
                }
                break;
            }
        }
    }

    @Override
    public void onResult(int cmd, Object resultData, int code) {
        switch (cmd) {
            case 99:
                // Codes 1 and 2 set the message in resultData to status 2, redraw the list, save
                // it and show a toast chosen by code. Other codes read a BaseResponse instead.
                switch (code) {
                    case 1:
                    case 2:
                        ArrayList<TaskData> modifiedMessages = new ArrayList<TaskData>();
                        TaskData message = (TaskData) resultData;
                        message.setStatus(2);
                        modifiedMessages.add(message);
                        chatAdapter.notifyDataSetChanged();
                        ChatMessageStore.getInstance().insertMessages(modifiedMessages);

                        if (code == 2) {
                            MessageUtil.showToast(R.string.tip_is_connecting_chat_service);
                        } else {
                            MessageUtil.showToast(R.string.tip_net_is_not_available);
                        }
                        break;
                    default:
                        if (resultData != null) {
                            BaseResponse response = (BaseResponse) resultData;
                            TaskData data = (TaskData) response.getObj();

                            ArrayList<TaskData> newMessages = new ArrayList();
                            newMessages.add(data);

                            // A 200 reply saves the message with status 0 and then deletes it from
                            // the store. Any other reply saves it with status 2 and redraws the
                            // list.
                            if (response.getCode() == 200) {
                                data.setStatus(0);
                                ChatMessageStore.getInstance().insertMessages(newMessages);
                                ChatMessageStore.getInstance().deleteMessage(data);
                            } else {
                                data.setStatus(2);
                                chatAdapter.notifyDataSetChanged();
                                ChatMessageStore.getInstance().insertMessages(newMessages);
                            }
                        }
                        break;
                }
                break;
        }

        // Runs after the first switch for every command. Code 1 shows the network toast and
        // dismisses loading; any other code handles only command 124.
        switch (code) {
            case 1:
                MessageUtil.showToast(R.string.tip_net_is_not_available);
                MessageUtil.dismissLoading(getActivity());
                break;
            default:
                switch (cmd) {
                    case 124:
                        MessageUtil.dismissLoading(getActivity());

                        // A null result dismisses loading and shows the connection-failed toast; a
                        // non-200 code shows the result's own error text.
                        if (resultData == null) {
                            MessageUtil.showToast(R.string.tip_connect_server_failed);
                            return;
                        }

                        FileInfoResult fileInfoResult = (FileInfoResult) resultData;

                        if (fileInfoResult.getCode() == 200) {
                            // Mode 2 passes the path to FileListFragment and switches to tab 0
                            // when read or preview is allowed. Otherwise it shows a message for a
                            // folder (type 1) or a file.
                            if (fileInfoResult.getMode() == 2) {
                                if (fileInfoResult.getMeta().canRead() || fileInfoResult.getMeta().canPreview()) {
                                    FileListFragment.getInstance().redirectToFile(fileInfoResult.getFullPath(), fileInfoResult.getMountId());
                                    ((MainViewActivity) getActivity()).selectTab(0, false);
                                } else {
                                    MessageUtil.showMessage(getString(fileInfoResult.getType() == 1 ?
                                            R.string.view_this_folder : R.string.view_this_file));
                                }
                            } else if (fileInfoResult.getMode() == 0) {

                                // Mode 0 opens type-1 folders in FileListFragment. Files need the
                                // mount's permissions from CompareStore. Images then go to the
                                // gallery, previewable names to the preview screen, and readable
                                // files to the open dialog; anything else shows a toast.
                                FileInfo info = (FileInfo) (fileInfoResult.getExtra());

                                if (fileInfoResult.getType() == 1) {
                                    FileListFragment.getInstance().openFolder(fileInfoResult.getFullPath(), fileInfoResult.getMountId());
                                    ((MainViewActivity) getActivity()).selectTab(0, false);
                                } else {
                                    MountMemberInfo memberInfo = CompareStore.getMountById(info.getMountId());
                                    PermissionSet property = memberInfo.getPermissions();
                                    if (property != null) {

                                        if (!fileInfoResult.getMeta().canRead() && !fileInfoResult.getMeta().canPreview()) {
                                            MessageUtil.showMessage(getString(R.string.view_file));
                                        } else {
                                            property.copyFrom(property);

                                            if (StringUtils.isImage(info.getName())) {
                                                Intent intent = new Intent(getActivity(), GalleryUrlActivity.class);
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
                                                Intent intent = new Intent(getActivity(), PreviewActivity.class);
                                                intent.putExtra("filedata", info);
                                                intent.putExtra("file_read", property.canRead());
                                                startActivity(intent);
                                            } else if (fileInfoResult.getMeta().canRead()) {
                                                FileOpenDialog.getInstance().show(getActivity(), info, 0);
                                            } else {
                                                MessageUtil.showToast(R.string.unsupported_to_preview);
                                            }
                                        }
                                    } else {
                                        MessageUtil.showToast(R.string.lib_be_moved_or_have_not_be_synced);
                                    }
                                }

                            } else if (fileInfoResult.getMode() == 1) {
                                // Mode 1 uses the open dialog in its mode 1, which needs read
                                // permission.
                                FileInfo info = (FileInfo) (fileInfoResult.getExtra());

                                if (fileInfoResult.getMeta().canRead()) {
                                    FileOpenDialog.getInstance().show(getActivity(), info, 1);
                                } else {
                                    MessageUtil.showToast(R.string.tip_you_need_to_have_download_permission);
                                }

                            }

                        } else {
                            MessageUtil.showToast(fileInfoResult.getErrorMsg());
                        }
                        break;
                }
                break;
        }
    }

    /**
     * A reset when already loaded makes the next loadChat run again and jump to this time.
     */
    public void setTargetTime(long time) {
        if (loaded) {
            resetState();
        }

        targetTime = time;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.menu_chat, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public void onItemClick(TaskData message) {
        // Only messages of type file react to a tap; they open with mode 0.
        if (message != null && message.getType().equals("file")) {
            openChatItem(message.getMetaData(), 0);
        }
    }


    /**
     * Resetting first when loaded makes the next loadChat read the new chat. Incoming messages are
     * later matched against chatId as text.
     */
    public void setMountInfo(MountMemberInfo mountInfo) {
        if (loaded) {
            resetState();
        }

        this.chatId = mountInfo.getOrgId(); // 发送群消息的ID
        this.entId = mountInfo.getEntId();
        dirType = mountInfo.getMountId();

        chatTitle = mountInfo.getOrgName();
        mountProperty = mountInfo.getPermissions();
    }

    public void showSelectedFile(FileInfo selected) {
        if (!isAdded()) {
            return;
        }

        // The row lives in the activity's layout, so it is found there once and cached.
        if (selectedFileView == null) {
            selectedFileView = getActivity().findViewById(R.id.chat_file_item_ll); // 选中文件的列表
        }
        selectedFileView.setVisibility(View.VISIBLE);

        TextView fileNameTextView = (TextView) selectedFileView.findViewById(R.id.chat_selected_file_name_tv); // 文件的名称
        TextView fileSizeTextView = (TextView) selectedFileView.findViewById(R.id.chat_selected_filesize_tv); // 文件的大小
        ImageView fileImageView = (ImageView) selectedFileView.findViewById(R.id.chat_selected_file_img); // 文件的表示图标
        Button delButton = (Button) selectedFileView.findViewById(R.id.chat_selected_file_del_btn); // 删除的按钮

        fileNameTextView.setText(selected.getName());
        // Type 1 gets the folder icon and an empty size; other types get an icon from the name and
        // a formatted size.
        if (selected.getType() == 1) {
            fileImageView.setImageResource(R.drawable.ic_dir);
            fileSizeTextView.setText("");
        } else {
            fileImageView.setImageResource(StringUtils.getFileIconResId(getActivity(), selected.getName()));
            fileSizeTextView.setText(DensityUtil.formatSize(getActivity(), selected.getSize()));
        }

        delButton.setOnClickListener(new FragmentClickListener(this));
        this.selectedFile = selected;
    }

    @Override
    public void appendText(String text) {
        // Inserts the text at the cursor with an @ prefix, so bob becomes @bob; null or empty text
        // is ignored.
        if (!TextUtils.isEmpty(text)) {

            // 获取光标位置
            int pos = editText.getSelectionStart();
            editText.getText().insert(pos, "@" + text);
            DensityUtil.showKeyboard(getActivity(), editText);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onItemLongClick(final TaskData message) {
        String[] actions = getActivity().getResources().getStringArray(R.array.chat_long_press_actions);
        ArrayList<String> actionsList = new ArrayList<String>(Arrays.asList(actions));

        if (message != null) {
            ChatMetaData metaData = message.getMetaData();
            if (!message.getType().equals("file")) {
                // Index 3 goes before 2 so the second removal still hits the original third entry.
                // Non-file messages keep two actions, file messages with dir 1 keep three, and
                // other files keep all; the array needs at least four entries.
                actionsList.remove(3);
                actionsList.remove(2);
                actions = actionsList.toArray(new String[2]);
            } else if (metaData.getDir() == 1) {
                actionsList.remove(3);
                actions = actionsList.toArray(new String[3]);
            }

            AlertDialogBuilder.create(getActivity())
                    .setItems(actions)
                    .setTitle(chatTitle)
                    .setItemCallback(new MessageMenuCallback(this, message, metaData))
                    .build()
                    .show();
        }
    }

    /**
     * Puts the message in the adapter, saves it and scrolls down before handing it to
     * ChatSocketManager with this fragment as the result callback.
     */
    public void resendMessage(TaskData message) {
        chatAdapter.addOrUpdateMessage(message);

        ArrayList<TaskData> newMessages = new ArrayList<TaskData>();
        newMessages.add(message);
        ChatMessageStore.getInstance().insertMessages(newMessages);
        chatAdapter.notifyDataSetChanged();
        scrollToBottom();
        ChatSocketManager.getInstance().sendMessage(message, this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        initViews();

    }

    @Override
    public void onMessage(TaskData message) {
        // Accepts only status-0 messages for this chat, comparing text such as "42" with chatId
        // 42. It needs chatAdapter, so messages that arrive before loadChat are dropped.
        if (chatAdapter != null && message.getChatId().equals("" + (chatId)) && message.getStatus() == 0) {
            chatAdapter.addOrUpdateMessage(message);
            // Each message cancels the pending what-code 6 and reposts it 200 ms later, so a burst
            // of messages yields one handler call.
            handler.removeMessages(6);
            handler.sendEmptyMessageDelayed(6, 200L);
        }
    }

    public void notifyUpdate(TaskData message) {
        if (handler != null) {
            Message msg = new Message();
            msg.what = 7;
            msg.obj = message;
            handler.sendMessage(msg);
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();

        instance = null;
    }
}
