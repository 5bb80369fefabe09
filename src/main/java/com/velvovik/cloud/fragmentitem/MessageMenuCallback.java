/*
 * Acts on an item chosen from a chat message's menu. Item 0 copies the text to the clipboard. Item
 * 1 quotes the message into the input and, for file messages, attaches the file. Items 2 and 3
 * open the message's item through openChatItem with modes 2 and 1.
 */
package com.velvovik.cloud.fragmentitem;

import android.text.TextUtils;

import com.velvovik.library.data.ChatMetaData;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.TaskData;
import com.velvovik.library.dialog.ItemCallback;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class MessageMenuCallback implements ItemCallback {
    private final ChatFragment fragment;
    private final TaskData message;
    private final ChatMetaData metaData;

    MessageMenuCallback(ChatFragment fragment, TaskData message, ChatMetaData metaData) {
        this.fragment = fragment;
        this.message = message;
        this.metaData = metaData;
    }

    public void onItemSelected(int type) {
        switch (type) {
            case 0:
                String text = message.getContent();
                // Empty or null content copies nothing and shows no toast.
                if (!TextUtils.isEmpty(text)) {
                    DensityUtil.copyToClipboard(fragment.getActivity(), text);
                    MessageUtil.showToast(R.string.tip_is_copyed_to_clipboard);
                }
                break;
            case 1:
                // quote the sender and text at the start of the input box
                String name = fragment.chatAdapter.getDisplayName(message.getName(), message.getMemberId());
                // For a sender shown as X with text hi, this inserts //@X:hi in front of whatever
                // is already typed.
                fragment.editText.getText().insert(0, "//@" + name + ":" + message.getContent());
                // The attached file is found in this order: by path and mount in the local store,
                // then by hash if a hash is set, and finally as a FileInfo rebuilt from the
                // message metadata.
                if (message.getType().equals("file")) {
                    FileInfo file = SyncFileStore.getInstance().findFileByPath(metaData.getFullpath(), metaData.getMount_id());
                    if (file == null) {
                        if (!TextUtils.isEmpty(metaData.getHash())) {
                            file = SyncFileStore.getInstance().queryFile(metaData.getMount_id(), metaData.getHash());
                        }
                        if (file == null) {
                            file = new FileInfo();
                            file.setDir(metaData.getDir());
                            file.setMountId(metaData.getMount_id());
                            file.setFullpath(metaData.getFullpath());
                            file.setFilesize(metaData.getFilesize());
                            // The name comes from the metadata path with every '/' removed.
                            file.setFilename(DensityUtil.getFileName(metaData.getFullpath()).replace("/", ""));
                            file.setFilehash(metaData.getFilehash());
                            file.setHash(metaData.getHash());
                        }
                    }
                    fragment.showSelectedFile(file);
                }
                fragment.editText.requestFocus();
                // The cursor is placed at position 0, in front of the inserted quote, before the
                // keyboard is shown.
                fragment.editText.setSelection(0);
                DensityUtil.showKeyboard(fragment.getActivity(), fragment.editText);
                break;
            case 2:
                fragment.openChatItem(metaData, 2);
                break;
            case 3:
                fragment.openChatItem(metaData, 1);
                break;
        }
    }
}
