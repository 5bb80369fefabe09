/*
 * Handles a choice from a file's action popup. Only value 0 is acted on, and actionIndex then
 * picks move, copy, rename, open, history or lock. Each action is gated by a permission check: the
 * file's own PermissionSet is used when the fragment's entId is above 0 and the file has one, and
 * the mount-wide mountPropertyData is used otherwise. Most denied actions show a no-permission
 * message naming the action.
 */
package com.velvovik.cloud.fragmentitem;

import android.text.TextUtils;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.transfer.FileOpenDialog;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.PermissionSet;
import com.velvovik.library.popup.ActionPopupWindow;
import com.velvovik.library.popup.ItemClickCallback;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class FileActionSelectListener implements ItemClickCallback {
    private final FileInfo fileData;
    private final FileListFragment fragment;

    FileActionSelectListener(FileListFragment fragment, FileInfo fileData) {
        this.fragment = fragment;
        this.fileData = fileData;
    }

    @Override
    public void onItemClick(ActionPopupWindow actionPopupWindow, int actionIndex, int value) {
        // Any other value makes the click do nothing.
        if (value == 0) {
            PermissionSet permissionSet = fileData.getPermissionSet();
            boolean hasPermission = false;
            switch (actionIndex) {
                case 0:
                    // For move, a file under entId > 0 whose PermissionSet has a non-empty
                    // collection value is refused with its own toast. The break then leaves the
                    // whole switch, so the generic no-permission message is not shown as well.
                    if (fragment.entId > 0 && permissionSet != null) {
                        if (!TextUtils.isEmpty(permissionSet.getCollection())) {
                            MessageUtil.showToast(R.string.tip_collection_folder_can_not_move);
                            break;
                        }
                        if (permissionSet.canMove()) {
                            hasPermission = true;
                        }
                    } else {
                        if (fragment.mountPropertyData.canMove()) {
                            hasPermission = true;
                        }
                    }
                    if (hasPermission) {
                        // Folder picker mode 1 is used for move; copy below uses mode 2. Both get
                        // the file's full path.
                        fragment.openFolderPicker(1, fileData.getFullpath());
                    } else {
                        MessageUtil.showNoPermission(fragment.getString(R.string.move));
                    }
                    break;
                case 1:
                    // The ternary binds as (entId > 0 && permissionSet != null) ? file check :
                    // mount check, so with entId 0 or no PermissionSet the mount's canDownload
                    // decides. Copy is gated by download rights.
                    if (fragment.entId > 0 && permissionSet != null ? permissionSet.canDownload() : fragment.mountPropertyData.canDownload()) {
                        fragment.openFolderPicker(2, fileData.getFullpath());
                    } else {
                        MessageUtil.showNoPermission(fragment.getString(R.string.copy));
                    }
                    break;
                case 2:
                    // Rename is allowed by edit rights, checked from the same source as the other
                    // cases.
                    if (fragment.entId > 0 && permissionSet != null ? permissionSet.canEdit() : fragment.mountPropertyData.canEdit()) {
                        fragment.showRenameDialog(fileData);
                    } else {
                        MessageUtil.showNoPermission(fragment.getString(R.string.rename));
                    }
                    break;
                case 3:
                    boolean isDownload = false;
                    if (fragment.entId > 0 && permissionSet != null) {
                        if (permissionSet.canDownload()) {
                            isDownload = true;
                        }
                    } else {
                        if (fragment.mountPropertyData.canDownload()) {
                            isDownload = true;
                        }
                    }
                    // Opening through FileOpenDialog in mode 1 needs download rights. A denial
                    // shows a download-specific toast, not showNoPermission.
                    if (isDownload) {
                        FileOpenDialog.getInstance().show(fragment.getActivity(), fileData, 1);
                    } else {
                        MessageUtil.showToast(R.string.tip_you_need_to_have_download_permission);
                    }
                    break;
                case 4:
                    boolean isHistory = false;
                    if (fragment.entId > 0 && permissionSet != null) {
                        if (permissionSet.canViewHistory()) {
                            isHistory = true;
                        }
                    } else {
                        if (fragment.mountPropertyData.canViewHistory()) {
                            isHistory = true;
                        }
                    }
                    // Viewing history needs the canViewHistory right from the chosen permission
                    // source.
                    if (isHistory) {
                        fragment.openHistory(fileData);
                    } else {
                        MessageUtil.showNoPermission(fragment.getString(R.string.view_history));
                    }
                    break;
                case 5:
                    // Lock is allowed when the file's lock state is not 0 or edit rights exist.
                    // For example, a file with lock state 1 passes even when canEdit is false.
                    if ((fragment.entId > 0 && permissionSet != null) ?
                            (fileData.getLockState() != 0 || permissionSet.canEdit()) : (fileData.getLockState() != 0 || fragment.mountPropertyData.canEdit())) {
                        // The task is kept in fragment.compareTask and, when not null, shown with
                        // a progress dialog. The file and the fragment are both passed to
                        // lockFile.
                        fragment.compareTask = CloudClient.getInstance().lockFile(fileData.getFullpath(), fileData.getMountId(), fileData, fragment);
                        if (fragment.compareTask != null)
                            MessageUtil.showProgressDialog(fragment.getActivity(), fragment.getString(R.string.sending), fragment.compareTask);
                    } else {
                        MessageUtil.showNoPermission(fragment.getString(R.string.lock));
                    }
                    break;
            }
        }
    }
}
