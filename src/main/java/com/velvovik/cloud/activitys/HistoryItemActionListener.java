/*
 * Handles a choice from a history item's action popup for the list row fixed at construction.
 * Action 0 opens that file version: it works out preview and open rights from the activity's
 * member or mount properties, copies the history entry into a FileInfo, and sends images to the
 * gallery, previewable types to the preview screen and the rest to the open dialog. Action 1 asks
 * the cloud client to revert the file to that version, with the activity as callback, and shows a
 * cancellable loading dialog. A non-zero error code ends the call before the list is read.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.widget.AdapterView;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.transfer.FileOpenDialog;
import com.velvovik.library.data.FileActivity;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.PermissionSet;
import com.velvovik.library.popup.ActionPopupWindow;
import com.velvovik.library.popup.ItemClickCallback;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

class HistoryItemActionListener implements ItemClickCallback
{
    private final HistoryActivity activity;
    private final AdapterView listView;
    /**
     * Row index into listView; the entry is read on each click, so it reflects the adapter's
     * contents at click time.
     */
    private final int position;

    HistoryItemActionListener(HistoryActivity activity, AdapterView listView, int position)
    {
        this.activity = activity;
        this.listView = listView;
        this.position = position;
    }

    @Override
    public void onItemClick(ActionPopupWindow actionPopupWindow, int actionType, int errorCode)
    {
        if (errorCode != 0) return;
        FileActivity fd = (FileActivity) listView.getItemAtPosition(position);

        switch (actionType){
            case 0:
                if (fd != null){
                    // Enterprise libraries use the member's rights, others the mount's rights
                    boolean isPreview = true;
                    boolean isOpen = false;
                    // Member case: enabled false and locked true give isPreview false and isOpen
                    // true, so the file still opens without full preview. In the mount case,
                    // locked counts only when enabled is false; enabled true gives isPreview true
                    // and isOpen false.
                    if (activity.history_entId > 0 && activity.memberProperty != null){
                        isPreview = activity.memberProperty.isEnabled();
                        isOpen = activity.memberProperty.isLocked();
                    }else {
                        isPreview = activity.mountProperty.isEnabled();
                        if (!isPreview && activity.mountProperty.isLocked())
                            isOpen = true;
                    }

                    // Both false, for example member enabled false and locked false, stops the
                    // action with a tip and nothing is opened.
                    if (!isPreview && !isOpen){
                        MessageUtil.showTip(activity.getString(R.string.view_this_file));
                        return;
                    }

                    // The FileInfo is built so that the same getters serve every opening route
                    // below.
                    FileInfo info = new FileInfo();
                    info.setFullPath(fd.getFullPath());
                    info.setFileHash(fd.getFileHash());
                    info.setFileSize(fd.getFileSize());
                    info.setFileHash(fd.getFileHash());
                    info.setMemberName(fd.getMemberName());
                    info.setDateline(fd.getDateline());
                    info.setMountId(fd.getMountId());
                    info.setName(fd.getName());
                    info.setEmptyFlag(fd.getEmptyFlag());
                    info.setHid(fd.getHid());

                    // The checks run in order, so a name that both tests accept goes to the
                    // gallery, which receives the activity's mount property and history_entId
                    // rather than isPreview.
                    if(StringUtils.isImageFile(info.getFilename())){
                        Intent intent = new Intent(activity, GalleryUrlActivity.class);
                        intent.putExtra("gallery_mode", 0);
                        intent.putExtra("mount_id", info.getMountId());
                        intent.putExtra("uuidhash", info.getUuidHash());
                        intent.putExtra("filehash", info.getFileHash());
                        intent.putExtra("filename", info.getFilename());
                        intent.putExtra("fullpath", info.getFullPath());
                        intent.putExtra("filesize", info.getFileSize());
                        intent.putExtra("last_member_name", info.getLastMemberName());
                        intent.putExtra("dateline", info.getDateline());
                        intent.putExtra("mount_property_data", activity.mountProperty);
                        intent.putExtra("ent_id", activity.history_entId);
                        activity.startActivity(intent);
                    }else if (StringUtils.isPreviewFile(info.getFilename())) {
                        Intent intent = new Intent(activity, PreviewActivity.class);
                        intent.putExtra("filedata", info);
                        // file_read carries isPreview, so an open-only file (isOpen true,
                        // isPreview false) reaches the preview screen flagged as not readable.
                        intent.putExtra("file_read", isPreview);
                        activity.startActivity(intent);
                    }else {
                        // Other types go to the open dialog only with preview rights; open-only
                        // rights end in an unsupported-preview toast.
                        if (isPreview)
                            FileOpenDialog.getInstance().show(activity, info, 0);
                        else
                            MessageUtil.showToastRes(R.string.unsupported_to_preview);
                    }
                }
                break;
            case 1:
                // Without member rights the mount's rights decide, as for opening.
                PermissionSet rights = activity.memberProperty != null ? activity.memberProperty : activity.mountProperty;
                // getProperty gates reverting; when it is false a tip is shown and no request is
                // sent.
                if (!rights.getProperty()){
                    MessageUtil.showTip(activity.getString(R.string.revert));
                }else{
                    // The loading dialog gets the loadTask of the revert request, so cancelling
                    // it stops that request. Offline there is no task and the error is shown.
                    activity.loadTask = CloudClient.getInstance().revertFile(activity.path, fd.getMountId(), fd.getHid(), activity);
                    if (activity.loadTask != null)
                        MessageUtil.showLoading(activity, activity.getString(R.string.sending), activity.loadTask);
                }

                break;
        }
    }
}
