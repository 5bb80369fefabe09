package com.velvovik.cloud.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.adapter.FileListAdapter;
import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.LocalFileItem;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Picks local files and queues the checked ones for upload into the remote folder "path" of the
 * mount "mount_id" (action_type 3), or copies them into a local target folder (action_type 4).
 * uploadType 1 to 4 list the images, videos, audio files or documents found on the storage; 5
 * browses its folders, with a header row that leads to the parent folder.
 */
public class FileUploadActivity extends BaseActivity implements View.OnClickListener {
    int uploadMode;
    /** The mount the files go to. */
    int entId;
    /** Copy mode only: 1 the primary, 2 the secondary target folder. */
    int targetType;
    private int uploadType;
    String remotePath;
    String redirectFilePath;
    /** The rows shown; the checked ones are uploaded. */
    final ArrayList<LocalFileItem> selectedItems = new ArrayList<>();
    /** What the last upload queued, for a cancel. */
    final ArrayList<FileInfo> uploadFiles = new ArrayList<>();
    /** Files found so far by the scan (filled off the UI thread). */
    final ArrayList<LocalFileItem> scannedFiles = new ArrayList<>();
    TextView emptyText;
    Dialog progressDialog;
    TextView progressText;
    AsyncTask uploadTask;
    AsyncTask cancelTask;
    private AsyncTask scanTask;
    private final Handler scanHandler = new FileUploadHandler(this);
    private FileListAdapter adapter;
    private ListView listView;
    private View loadingView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_upload_layout);
        Intent intent = getIntent();
        entId = intent.getIntExtra("mount_id", 0);
        uploadMode = intent.getIntExtra("action_type", 3);
        remotePath = intent.getStringExtra("path") == null ? "" : intent.getStringExtra("path");
        uploadType = intent.getIntExtra("uploadType", 5);

        findViewById(R.id.file_upload_ok_btn).setOnClickListener(this);
        emptyText = (TextView) findViewById(R.id.empty);
        loadingView = findViewById(R.id.file_upload_loading_view);
        listView = (ListView) findViewById(R.id.list);
        adapter = new FileListAdapter(this, selectedItems, listView, getThumbnailLoader());
        adapter.setSelectMode(1);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new FileItemClickListener(this));

        if (uploadType == 5) {
            browse(new File(AppConfig.externalStorageDir));
        } else {
            scanTask = new FileScanTask(this).execute(new Void[0]);
        }
    }

    /**
     * Collects the files of the chosen kind below dir; each find updates the count on screen.
     */
    void scanDirectory(File dir) {
        File[] files = dir.listFiles();
        if (files == null || isFinishing()) {
            return;
        }
        for (File file : files) {
            if (file.isDirectory()) {
                scanDirectory(file);
            } else if (isWanted(file.getName())) {
                synchronized (scannedFiles) {
                    scannedFiles.add(new LocalFileItem(file));
                }
                scanHandler.sendEmptyMessage(1);
            }
        }
    }

    private boolean isWanted(String name) {
        String mimeType = AppContext.getInstance().getMimeType(name);
        switch (uploadType) {
            case 1:
                return StringUtils.isImage(name);
            case 2:
                return mimeType != null && mimeType.startsWith("video/");
            case 3:
                return mimeType != null && mimeType.startsWith("audio/");
            default:
                return StringUtils.isPreviewFile(name);
        }
    }

    /**
     * The scan is over: its files replace the list, and the empty text shows when there are none.
     */
    void showEmpty() {
        loadingView.setVisibility(View.GONE);
        selectedItems.clear();
        synchronized (scannedFiles) {
            selectedItems.addAll(scannedFiles);
        }
        Collections.sort(selectedItems, new FileComparator());
        listView.setEmptyView(emptyText);
        adapter.refresh();
    }

    private void browse(File dir) {
        loadingView.setVisibility(View.GONE);
        selectedItems.clear();
        File[] files = dir.listFiles();
        if (files != null) {
            for (File file : files) {
                selectedItems.add(new LocalFileItem(file));
            }
        }
        Collections.sort(selectedItems, new FileComparator());
        if (!dir.getAbsolutePath().equals(new File(AppConfig.externalStorageDir).getAbsolutePath())) {
            adapter.insertFileAtTop(new LocalFileItem(dir.getParentFile()));
        }
        adapter.refresh();
    }

    /**
     * A folder opens; a file is checked or unchecked.
     */
    void openItem(LocalFileItem item) {
        if (item.isDirectory()) {
            browse(new File(item.getPath()));
        } else {
            item.setSelected(!item.isSelected());
            adapter.refresh();
        }
    }

    /**
     * The header row holds the parent folder.
     */
    void openParentFolder(LocalFileItem header) {
        browse(new File(header.getPath()));
    }

    /**
     * Starts the upload (or copy) of the checked files behind a progress dialog whose cancel
     * button stops it.
     */
    void refreshList(boolean overwrite) {
        View view = getLayoutInflater().inflate(R.layout.loading_view, null);
        progressText = (TextView) view.findViewById(R.id.loading_view_progress_tv);
        progressDialog = AlertDialogBuilder.create(this).setTitle(getString(R.string.upload_handler))
                .setCustomView(view).setCancelable(false)
                .setNegativeButton(new CancelUploadDialogListener(this)).build();
        progressDialog.show();
        uploadTask = new UploadSelectedTask(this, overwrite).execute(new Void[0]);
    }

    /**
     * The upload button: a checked file whose name is already in the remote folder asks first.
     */
    @Override
    public void onClick(View v) {
        if (uploadMode == 3) {
            for (LocalFileItem item : selectedItems) {
                if (item.isChecked() && SyncFileStore.getInstance().hasPath(remotePath + item.getName(), entId)) {
                    MessageUtil.showOverwriteDialog(this, new FileUploadRefreshCallback(this), true);
                    return;
                }
            }
        }
        refreshList(false);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        scanHandler.removeMessages(1);
    }
}
