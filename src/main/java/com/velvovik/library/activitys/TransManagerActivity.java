/*
 * Lists this account's transfer rows, newest first, and opens a finished transfer when its row is
 * tapped. onCreate queries the content provider into a DownloadAdapter, onItemClick moves the
 * adapter's cursor to the tapped row, and onDestroy closes that cursor.
 */
package com.velvovik.library.activitys;

import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.velvovik.library.AppConfig;
import com.velvovik.library.R;
import com.velvovik.library.adapter.DownloadAdapter;
import com.velvovik.library.database.NetInfoColumns;
import com.velvovik.library.exception.FileNotExistException;
import com.velvovik.library.net.TransferDao;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;

import java.io.File;

public class TransManagerActivity extends BaseActivity implements AdapterView.OnItemClickListener {


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.listview);
        ListView list = (ListView) findViewById(R.id.list);
        // Only rows for the saved account with visible equal to 0 are shown, and the _id DESC
        // order puts the newest row at the top.
        list.setAdapter(new DownloadAdapter(this, getContentResolver().query(NetInfoColumns.CONTENT_URI,
                TransferDao.projection, "account = ? AND visible = 0", new String[]{AppConfig.loadAccountId(this)}, "_id DESC")));
        list.setOnItemClickListener(this);
    }

    @Override
    public void onDestroy() {
        ListView list = (ListView) findViewById(R.id.list);
        DownloadAdapter adapter = (DownloadAdapter) list.getAdapter();
        // The cursor is closed before super.onDestroy, while the list view can still be found.
        if (adapter != null && adapter.getCursor() != null) {
            adapter.getCursor().close();
        }
        super.onDestroy();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        DownloadAdapter adapter = (DownloadAdapter) parent.getAdapter();
        Cursor cursor = adapter.getCursor();
        if (cursor.moveToPosition(position)) {
            openTransfer(cursor);
        }
    }

    private void openTransfer(Cursor cursor) {
        // Only status 4, the one DownloadAdapter shows with the finish icon, opens anything; other
        // taps are ignored. Type 2 reads a path from column 1 and a name from column 4, any other
        // type an address from column 7 and a name from column 6.
        if (cursor.getInt(5) == 4) {
            String url;
            String name;
            int type = cursor.getInt(13);
            if (type == 2) {
                url = cursor.getString(1);

                Uri uri = Uri.parse(url);
                // A value with no scheme is taken as a local file path and turned into a file uri;
                // if that file does not exist the tap ends without a message.
                if (null == uri.getScheme()) {
                    File file = new File(url);
                    if (!file.exists()) {
                        return;
                    }
                    uri = Uri.fromFile(file);
                }
                name = cursor.getString(4);
                DensityUtil.openFile(this, uri, name);
            } else {
                url = cursor.getString(7);
                name = cursor.getString(6);

                try {
                    DensityUtil.openUrl(this, url, name, 0L);
                } catch (FileNotExistException e) {
                    MessageUtil.showMessage(e.getErrorMessage());
                }
            }
        }
    }
}
