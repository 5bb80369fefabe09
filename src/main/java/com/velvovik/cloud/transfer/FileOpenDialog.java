/*
 * Shows a single modal progress dialog for opening or sending one file and drives it to
 * completion. show opens a cached copy at once, starts a download when online, and otherwise
 * closes the dialog with a toast. handleStatusChange is then fed transfer broadcasts; it reads the
 * row's status to update the text, fail with a toast, or open the finished download. The dialog's
 * dismiss listener and ProgressHandler reset and read the shared flags.
 */
package com.velvovik.cloud.transfer;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Handler;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.velvovik.library.data.FileInfo;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.net.ProgressListener;
import com.velvovik.library.net.TransferDao;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

public class FileOpenDialog {

    protected FileOpenDialog() {
    }

    private static FileOpenDialog instance = null;
    Dialog dialog;
    TextView progressCountText;
    ProgressBar progressBar;
    Activity activity;
    private FileInfo fileItem;
    private TextView statusText;
    private int mode;
    private ProgressListener progressListener = new HttpProgressListener(this);
    Thread workThread;
    /**
     * ProgressHandler uses Handler's no-argument constructor, so it binds to the looper of the
     * thread that first calls getInstance.
     */
    final Handler handler = new ProgressHandler(this);
    private boolean indeterminateCleared = false;
    /**
     * dialogShowing gates handleStatusChange. progressReady lets ProgressHandler set up the
     * determinate bar once. DialogDismissListener clears both.
     */
    boolean dialogShowing;
    boolean progressReady;

    public synchronized static FileOpenDialog getInstance() {
        if (instance == null) {
            instance = new FileOpenDialog();
        }
        return instance;
    }

    /**
     * mode 0 selects the "opening" texts and any other value selects the downloading or sending
     * texts. setCancelable(false) blocks back and outside taps, so only the negative button or
     * this class's own calls close the dialog.
     */
    public void show(Activity activity, FileInfo fileItem, int mode) {
        this.mode = mode;
        this.activity = activity;
        indeterminateCleared = false;
        View progressView = activity.getLayoutInflater().inflate(R.layout.dialog_progressbar, null);
        statusText = (TextView) progressView.findViewById(R.id.dialog_status_tv);
        progressCountText = (TextView) progressView.findViewById(R.id.dialog_progress_bar_count_tv);
        progressBar = (ProgressBar) progressView.findViewById(R.id.dialog_progress_pb);
        dialog = AlertDialogBuilder.create(activity).setTitle(fileItem.getFilename()).setCancelable(false)
                .setCustomView(progressView).setOnDismissListener(new DialogDismissListener(this))
                .setNegativeButton(new DownloadConfirmListener(this, activity, fileItem)).build();
        dialog.show();
        dialogShowing = true;
        this.fileItem = fileItem;
        statusText.setText(this.mode == 0 ? R.string.opening : R.string
                .tip_is_downloading);
        // When isFileCached reports a copy for this hash and size, no download runs.
        // ProgressCallback then closes the dialog on any state change or failure.
        if (DensityUtil.isFileCached(this.fileItem.getFileHash(), fileItem.getFileSize())) {
            progressBar.setIndeterminate(true);
            statusText.setText(this.mode == 0 ? R.string.opening : R.string
                    .sending);
            workThread = DensityUtil.openFile(activity, new ProgressCallback(this), mode, fileItem);
        } else if (DensityUtil.isNetworkAvailable()) {
            String fullPath = fileItem.getFullPath();
            int md = 0;
            // Percent updates reach the bar through HttpProgressListener and handler. The
            // download's end is handled in handleStatusChange, not here.
            DensityUtil.downloadFile(activity, fileItem.getMountId(), fileItem.getUri(), fileItem.getFileHash(),
                    fileItem.getFileSize(), md, fullPath, progressListener);
        } else {
            // Dismissing runs DialogDismissListener, so dialogShowing is false again before the
            // toast appears.
            dialog.dismiss();
            MessageUtil.showToast(R.string.tip_net_is_not_available);
        }
    }

    /**
     * Ignores broadcasts for an activity other than the one passed to show. Before any show,
     * activity is null, so every call passes this check.
     */
    public void handleStatusChange(Intent intent, Activity activity) {
        if (this.activity != null && this.activity != activity) {
            return;
        }
        if (dialogShowing) {
            // Looks up the transfer row named by the broadcast's extra.id (default -1) and reads
            // its status from column 5.
            Cursor cursor = TransferDao.queryItemCursor(intent.getLongExtra("extra.id", -1L));
            if (cursor.moveToFirst()) {
                int status = cursor.getInt(5);
                switch (status) {
                    case 1:
                        statusText.setText(R.string.connecting);
                        progressBar.setIndeterminate(true);
                        break;
                    // Statuses 5 and 6 both end the attempt. The dismiss resets the flags through
                    // the dismiss listener before the error toast.
                    case 5:
                    case 6:
                        if (dialog != null) {
                            dialog.dismiss();
                        }
                        MessageUtil.showToast(R.string.tip_download_occur_error);
                        break;
                    case 4:
                        statusText.setText(mode == 0 ? R.string.opening :
                                R.string.sending);
                        progressBar.setIndeterminate(true);
                        progressCountText.setVisibility(View.INVISIBLE);
                        // The file is complete: a later broadcast of this row must not open it
                        // again.
                        dialogShowing = false;

                        // ProgressUiCallback dismisses through runOnUiThread and, unlike the
                        // cached path's ProgressCallback, leaves the dialog open on failure and
                        // only shows the error.
                        workThread = DensityUtil.openFile(activity, new ProgressUiCallback(this), mode,
                                fileItem);
                        break;
                    default:
                        // Only the first other status switches the bar to determinate. show
                        // resets this flag.
                        if (!indeterminateCleared) {
                            indeterminateCleared = true;
                            progressBar.setIndeterminate(false);
                        }
                        break;
                }
            }
            cursor.close();
        }
    }



}
