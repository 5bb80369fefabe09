package com.velvovik.library.activitys;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;

import com.velvovik.cloud.FreshStatics;
import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.IdRes;
import com.velvovik.library.R;
import com.velvovik.library.database.NetInfoColumns;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.net.TransferDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransManagerActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void fresh() throws Exception {
        FreshStatics.reset();
    }

    /**
     * Job 34: the transfer notification opens the list of uploads; a failed one is sent again with
     * its reload button, a finished one opens, and delete takes it off the list.
     */
    @Test
    public void watchRetryOpenAndDelete() throws Exception {
        int member = stub.server.createAccount("alice", "alice@example.com", "secret");
        int mountId = stub.server.createLibrary("Docs", 0, member);
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
        CloudClient.getInstance().initAccount();
        File file = new File(AppConfig.externalStorageDir, "plan.txt");
        Files.write(file.toPath(), "the plan".getBytes());
        SyncFileStore.getInstance().addUpload(AppContext.getInstance(), Uri.fromFile(file), mountId, "", false, 0L, false);
        // the queued copy goes bad before it is sent: the server refuses it at the end
        String hash = SyncFileStore.getInstance().findFileByPath("plan.txt", mountId).getFileHash();
        Files.write(new File(AppConfig.getFilePath(hash)).toPath(), "the plot".getBytes());
        SyncFileStore.getInstance().resumeUploads();
        Wait.until(() -> status("plan.txt") == 5);

        long id = rowId("plan.txt");
        TransManagerActivity activity = Robolectric.buildActivity(TransManagerActivity.class, new Intent()
                .setClass(AppContext.getInstance(), TransManagerActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                .setData(Uri.parse(NetInfoColumns.CONTENT_URI + "/" + id)).putExtra("intentType", 1)).setup().get();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(IdRes.download_reload).getVisibility());

        Files.write(new File(AppConfig.getFilePath(hash)).toPath(), "the plan".getBytes());
        row.findViewById(IdRes.download_reload).performClick();
        Wait.until(() -> status("plan.txt") == 4);
        assertArrayEquals("the plan".getBytes(), stub.server.readFile(mountId, "plan.txt"));
        Wait.until(() -> list.getAdapter().getCount() == 1
                && ((Cursor) list.getAdapter().getItem(0)).getInt(5) == 4);

        row = list.getAdapter().getView(0, null, list);
        assertEquals(View.INVISIBLE, row.findViewById(IdRes.download_reload).getVisibility());
        list.performItemClick(row, 0, 0);
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.fromFile(new File(AppConfig.getFilePath(hash))), open.getData());

        row.findViewById(IdRes.download_delete).performClick();
        Wait.until(() -> list.getAdapter().getCount() == 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static long rowId(String serverPath) {
        Cursor c = TransferDao.queryByServerPath(AppContext.getInstance(), serverPath);
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    private static int status(String serverPath) {
        Cursor c = TransferDao.queryByServerPath(AppContext.getInstance(), serverPath);
        try {
            return c.moveToLast() ? c.getInt(5) : -1;
        } finally {
            c.close();
        }
    }
}
