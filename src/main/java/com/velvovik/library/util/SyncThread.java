/*
 * Worker thread that syncs one FileInfo item under a name and then reports to a TaskCallback. In
 * mode 0 it also stores the item's mount id and folder path in AppConfig and syncs the item with
 * the Context. Mode 1 removes it, and any other mode does only the first sync.
 */
package com.velvovik.library.util;

import android.content.Context;

import com.velvovik.library.AppConfig;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.exception.FileNotExistException;

final class SyncThread extends Thread {
    final String name;
    final FileInfo item;
    final int mode;
    final Context context;
    final TaskCallback callback;

    SyncThread(String name, FileInfo item, int mode, Context context, TaskCallback callback) {
        this.name = name;
        this.item = item;
        this.mode = mode;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        try {
            DensityUtil.syncItem(name, item.getFileHash(), item.getFilename());

            if (mode == 0) {
                AppConfig.setMountId(context, item.getMountId());
                // The folder of the file: editors and FileModifyActivity upload into it.
                String parent = DensityUtil.getParentPath(item.getFullPath());
                // A parent of a/b is stored as a/b/; an empty parent stays empty.
                AppConfig.setFullPath(context, parent.length() == 0 ? "" : parent + "/");
                DensityUtil.syncItem(context, name, item.getFilename());
            } else if (mode == 1) {
                DensityUtil.removeItem(context, name);
            }
        } catch (FileNotExistException e) {
            // A missing file skips the remaining steps, but onStateChanged below still runs after
            // onFailed, and both callbacks run on this thread.
            callback.onFailed(e.getErrorMessage());
        }
        callback.onStateChanged(mode);
    }
}
