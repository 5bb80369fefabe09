/*
 * Lists the files in the download cache so they can be opened offline. onCreate starts
 * OfflineScanTask, and scanDirectory runs on that task's thread. It walks the cache tree and
 * appends each file to offlineFiles and each image path to picArrayList, holding the lock on
 * offlineFiles, then sends message 1 to OfflineLoadingHandler. refreshView replaces the loading
 * view with a list whose adapter reads offlineFiles by position. onDestroy sets stopped so a
 * running scan ends at its next entry, cancels the task and drops any queued message 1.
 */
package com.velvovik.cloud.activitys;

import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.library.activitys.BaseActivity;
import com.velvovik.library.data.OfflineFileData;
import com.velvovik.library.database.NetInfoColumns;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.StringUtils;
import com.velvovik.yunku.cywp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists the files kept in the download cache (AppConfig.getFileCacheDir) and opens them without a
 * connection: images in the gallery (mode 2, local paths), anything else in another app.
 */
public class OfflineFileActivity extends BaseActivity {
    /**
     * Filled in discovery order by scanDirectory; row positions in the list are indexes into this
     * list.
     */
    List<OfflineFileData> offlineFiles = new ArrayList<OfflineFileData>();

    /**
     * Holds absolute paths of image files only, in the same order as offlineFiles, so indexes
     * differ whenever non-images come first: with rows a.doc then b.jpg, b.jpg is row 1 here but
     * index 0 in this list.
     */
    ArrayList<String> picArrayList = new ArrayList<String>();

    /**
     * Checked before each entry, so after onDestroy the scan returns at the next file, and every
     * enclosing recursive call returns on its next check.
     */
    boolean stopped;

    private ListView listView;

    private View loadingView;

    private OfflineLoadingHandler loadingHandler;

    private AsyncTask scanTask;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getSupportActionBar().show();
        setTitle(R.string.title_offline_file);
        setContentView(R.layout.offline_file_layout);
        listView = (ListView) findViewById(R.id.list);
        loadingView = findViewById(R.id.offline_loading_view);
        listView.setOnItemClickListener(new OfflineItemClickListener(this));
        loadingHandler = new OfflineLoadingHandler(this);
        // The handle is kept so onDestroy can cancel the scan.
        scanTask = new OfflineScanTask(this).execute();
    }

    @Override
    protected void onDestroy() {
        // Set before cancel so the scan loop exits even if the thread does not react to the
        // interrupt.
        stopped = true;
        if (scanTask != null) {
            scanTask.cancel(true);
        }
        // Drops queued refresh messages so nothing updates the views after destruction.
        loadingHandler.removeMessages(1);
        super.onDestroy();
    }

    /**
     * Runs on the scan task's thread. Cache files are named by content hash; the name shown is the
     * title of the transfer row that holds this hash (the hash itself when there is none).
     */
    void scanDirectory(File dir) {
        File[] files = dir.listFiles();
        // listFiles gives null when dir is not a readable directory; that case adds nothing.
        if (files == null) {
            return;
        }
        for (File file : files) {
            if (stopped) {
                return;
            }
            if (file.isDirectory()) {
                // Depth first, so a subdirectory's files are added before its later siblings.
                scanDirectory(file);
                continue;
            }
            String hash = file.getName();
            // One content-provider query per file, made on the scan thread.
            String name = findTitle(hash);
            // The lock on offlineFiles also guards picArrayList, so both lists grow together.
            synchronized (offlineFiles) {
                offlineFiles.add(new OfflineFileData(name, hash, file.getAbsolutePath()));
                // The image test uses the shown name, so a file with no transfer row is judged by
                // its hash.
                if (StringUtils.isImageFile(name)) {
                    picArrayList.add(file.getAbsolutePath());
                }
            }
            // One message per file, so the handler is notified as files are found, not once at the
            // end.
            loadingHandler.sendEmptyMessage(1);
        }
    }

    private String findTitle(String hash) {
        String title = null;
        Cursor cursor = getContentResolver().query(NetInfoColumns.CONTENT_URI, new String[]{"title"},
                "filehash = ?", new String[]{hash}, "_id DESC");
        if (cursor != null) {
            // Rows come newest first (_id DESC); rows with null or empty titles are skipped, so
            // the newest non-empty title wins.
            while (TextUtils.isEmpty(title) && cursor.moveToNext()) {
                title = cursor.getString(0);
            }
            cursor.close();
        }
        return TextUtils.isEmpty(title) ? hash : title;
    }

    void refreshView() {
        loadingView.setVisibility(View.GONE);
        // The empty view is attached only now, so the "empty" text cannot show while the scan is
        // still loading.
        listView.setEmptyView(findViewById(R.id.empty));
        listView.setAdapter(new OfflineFileAdapter());
    }

    private class OfflineFileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return offlineFiles.size();
        }

        @Override
        public Object getItem(int position) {
            return offlineFiles.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(OfflineFileActivity.this).inflate(R.layout.offline_file_item, parent, false);
            }
            OfflineFileData item = offlineFiles.get(position);
            ((ImageView) convertView.findViewById(R.id.offline_item_icon))
                    .setImageResource(StringUtils.getFileIconResId(OfflineFileActivity.this, item.getFileName()));
            ((TextView) convertView.findViewById(R.id.offline_item_name)).setText(item.getFileName());
            ((TextView) convertView.findViewById(R.id.offline_item_size))
                    .setText(DensityUtil.formatSize(OfflineFileActivity.this, new File(item.getLocalPath()).length()));
            return convertView;
        }
    }
}
