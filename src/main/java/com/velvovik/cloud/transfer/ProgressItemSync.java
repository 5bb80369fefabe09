/*
 * Polls the transfer table for one list row's file and mirrors its state in that row's bar, status
 * text and re-upload button. Each pass looks the row up by the TransferTag stored on the bar and
 * updates the views. It then reposts itself every 500 ms until the transfer finishes, fails or
 * disappears, or until stop is called. Each pass holds the manager's lock.
 */
package com.velvovik.cloud.transfer;

import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.library.AppContext;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.TransferTag;
import com.velvovik.library.database.SyncState;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.net.TransferDao;
import com.velvovik.library.util.DebugLog;
import com.velvovik.yunku.cywp.R;

public class ProgressItemSync implements Runnable {
    /**
     * Created with the no-argument constructor, so reposts run on the looper of the thread that
     * built this task.
     */
    private Handler handler;
    private View itemView;
    private ProgressBar progressBar;
    private TextView stateText;
    private ImageView reuploadButton;
    /**
     * running is set by run and cleared only in stop; stopped decides whether a pass reposts
     * itself.
     */
    private boolean stopped;
    private boolean running;
    final ProgressSyncManager manager;

    public ProgressItemSync(ProgressSyncManager manager, View view) {
        this.manager = manager;
        handler = new Handler();
        running = false;
        itemView = view;
        progressBar = (ProgressBar) view.findViewById(R.id.file_item_progress_pb);
        stateText = (TextView) view.findViewById(R.id.file_item_uploading_state_tv);
        reuploadButton = (ImageView) view.findViewById(R.id.file_item_uploading_reupload_imgbtn);
    }

    /**
     * run also calls stop itself on success or failure. Because stop sets stopped, the pass in
     * progress does not repost.
     */
    public void stop() {
        DebugLog.logDefault("ProgressSyncManager:stop");
        running = false;
        handler.removeCallbacks(this);
        stopped = true;
    }

    public boolean isRunning() {
        return running;
    }

    @Override
    public void run() {
        running = true;
        stopped = false;
        DebugLog.logDefault("ProgressSyncManager:run");
        synchronized (manager.lock) {
            // The bar's tag must hold a TransferTag; a null tag throws a NullPointerException at
            // getFullPath.
            TransferTag tag = ((TransferTag) progressBar.getTag());

            //update progress state
            Cursor cursor = TransferDao.queryByServerPathMountHash(AppContext.getContext(),
                    tag.getFullPath(), tag.getMountId(), tag.getFileHash());
            if (cursor != null) {
                if (cursor.getCount() > 0) {
                    if (cursor.moveToFirst()) {
                        int status = cursor.getInt(5);
                        long totalSize = cursor.getLong(9);
                        long doneSize = cursor.getLong(8);
                        // Status 4 ends polling. The adapter item at this row's position is marked
                        // SYNCED, or given the store's sync state when the store has the file, and
                        // the list is redrawn.
                        if (status == 4) {
                            try {

                                // itemView's tag holds the adapter position. An
                                // IndexOutOfBoundsException for a stale position is printed, and
                                // stop still runs.
                                int position = (Integer) itemView.getTag();

                                FileInfo fileItem = (FileInfo) manager.adapter.getItem(position);

                                //database state update, need to reset data list state
                                if (fileItem != null) {
                                    FileInfo remoteFileItem = SyncFileStore.getInstance().findFileByPath(tag.getFullPath(), tag.getMountId());
                                    fileItem.setSyncState(SyncState.SYNCED.ordinal());
                                    if (remoteFileItem != null) {
                                        fileItem.setSyncState(remoteFileItem.getSyncState());
                                    }
                                    manager.adapter.notifyDataSetChanged();
                                    DebugLog.logDefault("ProgressSyncManager:success:");
                                }
                            } catch (IndexOutOfBoundsException e) {
                                e.printStackTrace();
                            }
                            stop();
                        } else if (status == 5) {
                            stop();
                            progressBar.setIndeterminate(false);
                            progressBar.setVisibility(View.GONE);
                            stateText.setVisibility(View.VISIBLE);
                            stateText.setText(R.string.upload_failed);
                            reuploadButton.setVisibility(View.VISIBLE);
                        } else if (status == 3) {
                            progressBar.setIndeterminate(false);
                            stateText.setVisibility(View.GONE);
                            progressBar.setVisibility(View.VISIBLE);
                            // Uses float division; 3,000 of 12,000 bytes gives 0.25 × 100 = 25.
                            // With a zero total, NaN casts to 0 and infinity casts to
                            // Integer.MAX_VALUE, so no exception is thrown.
                            progressBar.setProgress((int) (((float) doneSize / totalSize) * 100));
                        } else {
                            progressBar.setIndeterminate(true);
                            stateText.setVisibility(View.GONE);
                        }
                    }

                } else {
                    // With no matching row, polling ends without changing the views.
                    stopped = true;
                }
                cursor.close();
            } else {
                stopped = true;
            }

            // Each pass is scheduled 500 ms after the previous one finishes.
            if (!stopped) {
                handler.postDelayed(this, 500);
            }

        }
    }
}
