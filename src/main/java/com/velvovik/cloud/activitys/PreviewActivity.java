/*
 * Shows a file as a PDF. load looks for the PDF in the cache under fileHash and opens it through a
 * PreviewOpenRunnable posted on handler; otherwise PreviewNetTask starts the network path. That
 * path ends in downloadPdf, which writes to the same cache path and reports through onProgress and
 * onDownloadFinished. Failures end in showMessage, whose retry button calls load again. The static
 * instance lets clearInstance finish the open preview from elsewhere. onDestroy unregisters the
 * receiver, closes the socket, frees the decoder and clears the handler queue.
 */
package com.velvovik.cloud.activitys;

import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.nkzawa.emitter.Emitter;
import com.github.nkzawa.socketio.client.Socket;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.transfer.FileOpenDialog;
import com.velvovik.library.ApiClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.DownloadListener;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.net.IntentActions;
import com.velvovik.library.receiver.NetReceiver;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.yunku.cywp.R;

import org.vudroid.core.DecodeService;
import org.vudroid.core.DocumentView;
import org.vudroid.core.events.CurrentPageListener;

import java.io.File;

/**
 * Online preview of a document ("filedata", "file_read" = may download): the document server
 * (PreviewNetTask) converts the file's download URL to a PDF (PreviewDownloadListener, socket.io),
 * which is fetched into AppConfig.getPdfCachePath(fileHash) and shown page by page
 * (PreviewOpenRunnable). A cached PDF is shown at once.
 */
public class PreviewActivity extends BaseActivity implements CurrentPageListener, DownloadListener {
    /**
     * Refers to the most recently created preview; onDestroy clears it only if it still points to
     * that activity, so destroying an older preview keeps the newer one reachable.
     */
    private static PreviewActivity instance;
    static String signKey;

    boolean connected;
    TextView infoText;
    ProgressBar progressBar;
    Handler handler;
    FileInfo fileInfo;
    String fileHash;
    String logTag = "PreviewActivity";
    Socket downloader;
    Emitter.Listener progressCallback;
    Emitter.Listener errorCallback;
    boolean opening;
    DecodeService decodeService;
    DocumentView documentView;
    private View rootView;
    private View retryButton;
    private NetReceiver receiver;
    private boolean canDownload;

    /**
     * Finishes the current preview and forgets it; does nothing when there is none.
     */
    public static void clearInstance() {
        if (instance != null) {
            instance.finish();
            instance = null;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;
        getSupportActionBar().show();
        // Kept so stopLoading can put the message view back after the document view has replaced
        // it.
        rootView = getLayoutInflater().inflate(R.layout.activity_preview, null);
        setContentView(rootView);
        infoText = (TextView) rootView.findViewById(R.id.preview_info_tv);
        progressBar = (ProgressBar) rootView.findViewById(R.id.preview_progress_pb);
        retryButton = rootView.findViewById(R.id.preview_retry_btn);
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                load();
            }
        });

        handler = new PreviewHandler(this);
        progressCallback = new PreviewProgressCallback(this);
        errorCallback = new PreviewErrorCallback(this);
        fileInfo = getIntent().getParcelableExtra("filedata");
        // Defaults to false, which hides the open-file menu item.
        canDownload = getIntent().getBooleanExtra("file_read", false);
        fileHash = fileInfo.getFileHash();
        setTitle(fileInfo.getFileName());

        IntentFilter filter = new IntentFilter();
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        filter.addAction(IntentActions.ACTION_DOWNLOAD);
        receiver = new PreviewReceiver(this);
        // Connectivity and download broadcasts go to PreviewReceiver until onDestroy unregisters
        // it.
        registerReceiver(receiver, filter);

        load();
    }

    private void load() {
        // Each attempt resets the message view, so the retry button stays hidden until the next
        // failure.
        retryButton.setVisibility(View.GONE);
        infoText.setText(R.string.tip_is_loading);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setIndeterminate(true);
        String pdfPath = AppConfig.getPdfCachePath(fileHash);
        // The cache is keyed by content hash, so any file with the same hash reuses the converted
        // PDF.
        if (new File(pdfPath).exists()) {
            openLocalFile(pdfPath);
        } else {
            new PreviewNetTask(this).execute();
        }
    }

    /**
     * The document server is known: asks the API for the file's download URL, which
     * PreviewDownloadListener hands to the document server.
     */
    void openPreview() {
        final PreviewDownloadListener listener = new PreviewDownloadListener(this);
        if (!DensityUtil.isNetworkAvailable()) {
            // With no network, the listener gets status 1 and no result, and the API is not
            // called.
            listener.onResult(0, null, 1);
            return;
        }
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                return ApiClient.getInstance().getFileUrls(fileInfo.getMountId(), fileInfo.getFullPath());
            }

            @Override
            protected void onPostExecute(Object result) {
                // Status -1 carries whatever getFileUrls returned, null included.
                listener.onResult(0, result, -1);
            }
        }.execute();
    }

    void openLocalFile(String pdfPath) {
        // Both load and onDownloadFinished open the PDF through this path.
        handler.post(new PreviewOpenRunnable(this, pdfPath));
    }

    void prepareView() {
        dismissProgress();
        // Frees the decoder of a previous document before a new one is opened.
        if (decodeService != null) {
            decodeService.recycle();
        }
    }

    void dismissProgress() {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Leaves the document view for the message view.
     */
    void stopLoading() {
        // Unlike prepareView, this also drops the decodeService reference, so currentPageChanged
        // stops updating the subtitle.
        opening = false;
        if (decodeService != null) {
            decodeService.recycle();
            decodeService = null;
        }
        // Restores the message layout in place of the document view.
        setContentView(rootView);
    }

    void showMessage(int resId) {
        showMessage(getString(resId));
    }

    void showMessage(String message) {
        dismissProgress();
        infoText.setText(message);
        // Every message comes with the retry button.
        showRetry(true);
    }

    void showRetry(boolean show) {
        retryButton.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * Fetches the converted PDF from url into the PDF cache, then shows it.
     */
    void downloadPdf(final String url) {
        // The download is started on the UI thread, whichever thread calls this.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Writes to the cache path that load checks; this activity gets the progress and
                // finish callbacks as the DownloadListener.
                CloudClient.getInstance().downloadApk(url, AppConfig.getPdfCachePath(fileHash),
                        PreviewActivity.this, fileHash);
            }
        });
    }

    @Override
    public void onProgress(int percent) {
        // Message 5 carries the percent in arg1; the view is updated in the handler.
        Message message = new Message();
        message.what = 5;
        message.arg1 = percent;
        handler.sendMessage(message);
    }

    @Override
    public void onDownloadFinished(boolean success, int errCode) {
        String pdfPath = AppConfig.getPdfCachePath(fileHash);
        if (success) {
            openLocalFile(pdfPath);
        } else {
            // Deletes the partial file so that load does not treat it as a cached PDF on the next
            // attempt.
            DensityUtil.deleteFile(pdfPath);
            handler.sendEmptyMessage(4);
        }
    }

    @Override
    public void currentPageChanged(int pageIndex) {
        if (decodeService != null) {
            // pageIndex is zero-based: index 0 of a 12-page file shows "1 / 12".
            getSupportActionBar().setSubtitle((pageIndex + 1) + " / " + decodeService.getPageCount());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_preview, menu);
        // The open-file item is shown only when the intent allowed reading ("file_read").
        menu.findItem(R.id.btn_menu_open_file).setVisible(canDownload);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.btn_menu_open_file) {
            FileOpenDialog.getInstance().show(this, fileInfo, 0);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        if (instance == this) {
            instance = null;
        }
        if (receiver != null) {
            unregisterReceiver(receiver);
            receiver = null;
        }
        if (downloader != null) {
            // Listeners are removed before disconnecting, so no socket callback reaches the
            // destroyed activity.
            downloader.off();
            downloader.disconnect();
        }
        if (decodeService != null) {
            decodeService.recycle();
        }
        // A null token removes every pending message and callback, including a queued
        // PreviewOpenRunnable.
        handler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
}
