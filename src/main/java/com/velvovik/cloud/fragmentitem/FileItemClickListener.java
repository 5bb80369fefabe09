/*
 * Handles taps on file-list rows and their drop-down controls. Rules for a row tap: a back item
 * goes up in mode 0; in mode 1 a row toggles its check, updates selectedCount and switches the
 * three action-mode menu items on or off; otherwise the folder or file is opened, depending on
 * permission. Permission checks use the item's own PermissionSet only when entId > 0 and the item
 * has one, and fall back to the fragment's mountPropertyData otherwise. The drop-down controls
 * open the containing folder, share, delete a single item or show more operations.
 */
package com.velvovik.cloud.fragmentitem;

import android.content.Intent;
import android.view.View;

import com.velvovik.cloud.activitys.GalleryUrlActivity;
import com.velvovik.cloud.activitys.PreviewActivity;
import com.velvovik.cloud.adapter.FileListAdapter2;
import com.velvovik.cloud.adapter.MemberItemClickListener;
import com.velvovik.cloud.transfer.FileOpenDialog;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.PermissionSet;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

class FileItemClickListener implements MemberItemClickListener {

    final FileListFragment fragment;

    FileItemClickListener(FileListFragment fileListFragment) {
        fragment = fileListFragment;
    }

    @Override
    public void onItemClick(FileListAdapter2 adapter, View view, int position) {
        FileInfo fileItem = (FileInfo) adapter.getItem(position);
        if (view.getId() == R.id.file_item_rl || view.getId() == R.id.file_list_return) {
            if (fileItem.isBackItem()) {
                // In mode 1 a back item does nothing, so going up cannot happen during
                // multi-select.
                if (fragment.mode == 0) {
                    fragment.goUp();
                }
            } else {
                if (fragment.mode == 1) {
                    fileItem.setChecked(!fileItem.isChecked());
                    fragment.adapter.notifyDataSetChanged();
                    if (fileItem.isChecked()) {
                        // selectedCount is kept by counting changes rather than recounting, so
                        // each toggle must pass through here to stay in step with the checked
                        // items.
                        fragment.selectedCount++;
                    } else {
                        fragment.selectedCount--;
                    }

                    if (fragment.selectedCount > 0) {
                        fragment.menuCancel.setEnabled(true);
                        fragment.menuSort.setEnabled(true);
                        fragment.menuEditMode.setEnabled(true);
                    } else {
                        fragment.menuCancel.setEnabled(false);
                        fragment.menuSort.setEnabled(false);
                        fragment.menuEditMode.setEnabled(false);
                    }

                } else {
                    PermissionSet permissionSet = fileItem.getPermission();
                    boolean hasPermission;
                    if (fileItem.getType() == 1) {
                        // The condition is (entId > 0 && permissionSet != null). With entId 0, the
                        // mount's permissions decide even when the item has its own set.
                        hasPermission = fragment.entId > 0 && permissionSet != null ? (permissionSet.canDownload() || permissionSet.canPreview()) : (fragment.mountPropertyData.canDownload() || fragment.mountPropertyData
                                .canPreview());
                        if (!hasPermission) {
                            MessageUtil.showNoPermission(fragment.getString(R.string.view_this_folder));
                        } else {
                            // The first visible row is saved before entering the folder, and
                            // selection mode is switched off.
                            fragment.selectedPositions.add(fragment.lastFirstVisibleItem);
                            fragment.adapter.setSelectionMode(false);
                            fragment.loadFolder(fileItem.getFullPath(), fileItem.getMountId());
                        }
                    } else {
                        boolean canDownload = false;
                        boolean canRead = false;
                        if (fragment.entId > 0 && permissionSet != null) {
                            if (permissionSet.canDownload()) {
                                // Download rights imply read rights. Preview rights alone give
                                // read only.
                                canDownload = canRead = true;
                            } else if (permissionSet.canPreview()) {
                                canRead = true;
                            }
                        } else {
                            if (fragment.mountPropertyData.canDownload()) {
                                canDownload = canRead = true;
                            } else if (fragment.mountPropertyData.canPreview()) {
                                canRead = true;
                            }
                        }
                        if (!canDownload && !canRead) {
                            MessageUtil.showNoPermission(fragment.getString(R.string.view_this_file));
                        } else if (StringUtils.isImage(fileItem.getFileName())) {
                            Intent intent = new Intent(fragment.getActivity(), GalleryUrlActivity.class);
                            intent.putExtra("localFilePath", fileItem.getFullPath());
                            intent.putExtra("gallery_mode", 1);
                            intent.putExtra("mount_property_data", fragment.mountPropertyData);
                            intent.putExtra("mount_id", fileItem.getMountId());
                            intent.putExtra("ent_id", fragment.entId);
                            fragment.startActivity(intent);
                        } else if (StringUtils.isPreviewable(fileItem.getFileName())) {
                            Intent intent = new Intent(fragment.getActivity(), PreviewActivity.class);
                            intent.putExtra("filedata", fileItem);
                            // file_read carries canDownload, so a user with preview rights only
                            // gets false here.
                            intent.putExtra("file_read", canDownload);
                            fragment.startActivity(intent);
                        } else {
                            // A file that cannot be previewed opens in FileOpenDialog only with
                            // download rights; otherwise a "cannot preview" toast is shown.
                            if (canDownload) {
                                FileOpenDialog.getInstance().show(fragment.getActivity(), fileItem, 0);
                            } else {
                                MessageUtil.showToast(R.string.unsupported_to_preview);
                            }
                        }
                    }
                }
            }
        } else {
            if (view.getId() == R.id.file_item_drop_down_control_discuss) {
                fragment.showFileInFolder(fileItem);
            } else if (view.getId() == R.id.file_item_drop_down_control_share) {
                PermissionSet permissionSet = fileItem.getPermission();
                // The same item-or-mount rule used for opening decides the share permission.
                boolean hasPermission = fragment.entId > 0 && permissionSet != null ? permissionSet.canShare() : fragment.mountPropertyData.canShare();
                if (!hasPermission) {
                    // With entId 0 a missing share right shows a payment message instead of the
                    // generic no-permission message.
                    if (fragment.entId == 0) {
                        MessageUtil.showToast(fragment.getString(R.string.need_pay_for_sharing_function));
                    } else {
                        MessageUtil.showNoPermission(fragment.getString(R.string.share));
                    }
                } else {
                    fragment.showShareMenu(fileItem);
                }
            } else if (view.getId() == R.id.file_item_drop_down_delete) {
                PermissionSet permissionSet = fileItem.getPermission();
                // Delete permission follows the same item-or-mount rule.
                boolean hasPermission = fragment.entId > 0 && permissionSet != null ? permissionSet.canDelete() : fragment.mountPropertyData.canDelete();
                if (!hasPermission) {
                    MessageUtil.showNoPermission(fragment.getString(R.string.delete));
                } else {
                    // A single delete reuses deleteFiles with a one-element list. This
                    // overload takes no mode, unlike the multi-select path.
                    ArrayList<FileInfo> items = new ArrayList<FileInfo>();
                    items.add(fileItem);
                    fragment.deleteFiles(items);
                }
            } else if (view.getId() == R.id.file_item_drop_down_control_more) {
                fragment.showFileOperationMenu(fileItem);
            }
        }
    }
}
