/*
 * Drives one upload from start to finish. The main screen starts DownloadService, a file is queued
 * through SyncFileStore, and the test follows the upload's notification and TransManagerActivity's
 * list while it changes how the stub server answers. The TransferDao row id also serves as the
 * notification id, so rowId finds the notification and status reads the newest row's column 5.
 * Each step waits with Wait.until because the transfer runs off the test thread.
 */
package com.velvovik.library.activitys;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.FreshStatics;
import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.services.DownloadService;
import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.IdRes;
import com.velvovik.library.R;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.net.TransferDao;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowNotificationManager;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TransManagerActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void fresh() throws Exception {
        // Runs before each test, ahead of the sign-in and any use of the app's getInstance
        // objects.
        FreshStatics.reset();
    }

    /**
     * Job 34: the progress notification of an upload opens the list of transfers; the upload fails
     * at the end, is sent again with its reload button, then opens, and delete takes it off the list.
     */
    @Test
    public void watchRetryOpenAndDelete() throws Exception {
        int member = stub.server.createAccount("alice", "alice@example.com", "secret");
        int mountId = stub.server.createLibrary("Docs", 0, member);
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
        CloudClient.getInstance().initAccount();
        Context context = AppContext.getInstance();
        // the app starts: its main screen starts the transfer service
        Robolectric.buildActivity(MainViewActivity.class).setup();
        // The shadow application records the main screen's start request instead of running it, so
        // the test builds the service itself from that same intent.
        Intent start = shadowOf(AppContext.getInstance()).getNextStartedService();
        assertEquals(DownloadService.class.getName(), start.getComponent().getClassName());
        Robolectric.buildService(DownloadService.class, start).create();
        byte[] data = new byte[150000];
        // A fixed seed gives the same 150000 bytes on every run.
        new Random(3).nextBytes(data);
        File file = new File(AppConfig.externalStorageDir, "plan.bin");
        Files.write(file.toPath(), data);
        SyncFileStore.getInstance().addUpload(context, Uri.fromFile(file), mountId, "", false, 0L, false);
        // the queued copy goes bad before it is sent (the server refuses it at the end), and the
        // upload server fails the second part for a while
        String hash = SyncFileStore.getInstance().findFileByPath("plan.bin", mountId).getFileHash();
        // The queued copy is kept at the path derived from the file's hash, not at the original
        // location, so changing it changes what is sent.
        File copy = new File(AppConfig.getFilePath(hash));
        byte[] bad = data.clone();
        // Bumping the first byte keeps the size the same, so only the content check at the end of
        // the upload can catch the change.
        bad[0]++;
        Files.write(copy.toPath(), bad);
        stub.server.failUploadParts(65536, Integer.MAX_VALUE);
        SyncFileStore.getInstance().resumeUploads();

        ShadowNotificationManager notifications = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE));
        long id = rowId("plan.bin");
        // 43 is 65536 of 150000 bytes as a whole percent: 6553600 / 150000 truncates to 43. The
        // wait holds until the notification shows exactly that value.
        Wait.until(() -> notifications.getNotification((int) id) != null
                && shadowOf(notifications.getNotification((int) id)).getProgress() == 43);
        Notification progress = notifications.getNotification((int) id);
        assertEquals("Uploading plan.bin", shadowOf(progress).getContentTitle().toString());
        assertTrue(shadowOf(progress).isOngoing());
        // The notification's saved content intent is read back, so the activity opens with exactly
        // the intent a tap would send.
        Intent open = shadowOf(progress.contentIntent).getSavedIntent();
        assertEquals(TransManagerActivity.class.getName(), open.getComponent().getClassName());
        TransManagerActivity activity = Robolectric.buildActivity(TransManagerActivity.class, open).setup().get();
        ListView list = activity.findViewById(R.id.list);
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        // The row's text starts with the same 43% that the notification shows.
        assertTrue(((TextView) row.findViewById(IdRes.progress_text)).getText().toString().startsWith("43%"));

        // With the part failures lifted, the upload runs to its end, where the server refuses the
        // changed copy. The row's status then reaches 5 and the notification is no longer ongoing.
        stub.server.failUploadParts(65536, 0);
        Wait.until(() -> status("plan.bin") == 5 && !shadowOf(notifications.getNotification((int) id)).isOngoing());
        // The list's cursor is polled on its own because the adapter refreshes after the database
        // does, not at the same moment.
        Wait.until(() -> ((Cursor) list.getAdapter().getItem(0)).getInt(5) == 5);
        row = list.getAdapter().getView(0, null, list);
        // A row in this state shows its reload button.
        assertEquals(View.VISIBLE, row.findViewById(IdRes.download_reload).getVisibility());

        // The copy is restored before the retry so that the second attempt sends the right bytes.
        Files.write(copy.toPath(), data);
        row.findViewById(IdRes.download_reload).performClick();
        Wait.until(() -> status("plan.bin") == 4);
        assertArrayEquals(data, stub.server.readFile(mountId, "plan.bin"));
        // The retry is looked up again because it gets a fresh row id. The old notification id is
        // then expected to have no notification, and the new one shows the result.
        long again = rowId("plan.bin");
        Wait.until(() -> notifications.getNotification((int) again) != null
                && !shadowOf(notifications.getNotification((int) again)).isOngoing());
        assertEquals("Uploaded plan.bin", shadowOf(notifications.getNotification((int) again)).getContentTitle().toString());
        assertNull(notifications.getNotification((int) id));
        // After the retry the list still holds a single row, now at status 4.
        Wait.until(() -> list.getAdapter().getCount() == 1
                && ((Cursor) list.getAdapter().getItem(0)).getInt(5) == 4);

        row = list.getAdapter().getView(0, null, list);
        // On a finished row the reload button is hidden but still takes up its space in the
        // layout.
        assertEquals(View.INVISIBLE, row.findViewById(IdRes.download_reload).getVisibility());
        // Tapping a finished row starts an ACTION_VIEW on the local copy's file URI.
        list.performItemClick(row, 0, 0);
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(Uri.fromFile(copy), view.getData());

        // Delete takes the row off the list without starting an activity, which the check after
        // the wait confirms.
        row.findViewById(IdRes.download_delete).performClick();
        Wait.until(() -> list.getAdapter().getCount() == 0);
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /**
     * Returns the id of the first row for the path, or -1 when there is none. The cursor is closed
     * on both paths.
     */
    private static long rowId(String serverPath) {
        Cursor c = TransferDao.queryByServerPath(AppContext.getInstance(), serverPath);
        try {
            return c.moveToFirst() ? c.getLong(0) : -1;
        } finally {
            c.close();
        }
    }

    /**
     * Reads column 5 of the last row for the path, the one the retry added, or returns -1 when
     * there are no rows.
     */
    private static int status(String serverPath) {
        Cursor c = TransferDao.queryByServerPath(AppContext.getInstance(), serverPath);
        try {
            return c.moveToLast() ? c.getInt(5) : -1;
        } finally {
            c.close();
        }
    }
}
