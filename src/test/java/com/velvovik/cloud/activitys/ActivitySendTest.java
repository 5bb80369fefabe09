/*
 * Tests the share-to-app flow against the in-process stub server. A share intent opens
 * ActivitySend, which hands off to FolderActivity in upload mode. There a library row and the OK
 * button start DownloadService and return to MainViewActivity. The rule starts the server before
 * each test, and fresh() clears the static singletons so each test opens its own storage and
 * databases. Robolectric only records started activities and services, so each recorded intent is
 * built by hand into the next screen. Steps that depend on background threads reaching the server
 * are polled with Wait.until while the main looper runs.
 */
package com.velvovik.cloud.activitys;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velvovik.cloud.GKApplication;
import com.velvovik.cloud.FreshStatics;
import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.services.DownloadService;
import com.velvovik.library.AppConfig;
import com.velvovik.library.IdRes;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.yunku.cywp.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ActivitySendTest {
    /**
     * JUnit runs the rule's before() ahead of fresh(), so the server is up and the app points at
     * it before the statics are cleared; after() stops the server even when a test fails.
     */
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void fresh() throws Exception {
        // This also re-reads the external storage path, which both tests use as the folder for the
        // files they share.
        FreshStatics.reset();
    }

    /** Job 17: a file shared from another app goes to the library and folder picked, then the list shows it. */
    @Test
    public void sharedFileIsUploaded() throws Exception {
        // The fixture is built on the stub rule; its team field is used below as the mount id of
        // the target library, both in the picker and in the server-side reads.
        MainScreen fixture = new MainScreen(stub);
        File file = new File(AppConfig.externalStorageDir, "photo.jpg");
        // The file lies under the storage folder the rule marked mounted; its bytes are compared
        // with the server copy at the end.
        Files.write(file.toPath(), "jpeg bytes".getBytes());
        // With an account present, the share is expected to finish ActivitySend and forward to the
        // folder picker rather than the start screen.
        ActivitySend send = share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file)), true);
        assertTrue(send.isFinishing());
        // getNextStartedActivity removes the recorded intent, so it can be read only once; its
        // folder_action extra "upload_file" is what puts FolderActivity in upload mode.
        Intent next = shadowOf(send).getNextStartedActivity();
        assertEquals("upload_file", next.getStringExtra("folder_action"));

        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, next).setup().get();
        ListView libraries = folder.pinnedListView;
        // The library list fills from the server in the background, so position returns -1 until
        // the row for the mount shows up; it is looked up again because the lambda cannot hand
        // back its result.
        Wait.until(() -> position(libraries.getAdapter(), fixture.team) >= 0);
        int row = position(libraries.getAdapter(), fixture.team);
        libraries.performItemClick(libraries.getAdapter().getView(row, null, libraries), row, row);
        // The folder list loads only after a library is picked; OK is pressed once it holds at
        // least one entry.
        Wait.until(() -> folder.folderAdapter != null && folder.folderAdapter.getCount() > 0);
        folder.findViewById(R.id.folder_ok_btn).performClick();
        // Pressing OK is expected to hand the upload to DownloadService, whose start Robolectric
        // records instead of running.
        assertEquals(DownloadService.class.getName(),
                shadowOf(folder.getApplication()).getNextStartedService().getComponent().getClassName());
        Wait.until(folder::isFinishing);

        Intent main = shadowOf(folder).getNextStartedActivity();
        assertEquals(MainViewActivity.class.getName(), main.getComponent().getClassName());
        assertEquals("photo.jpg", main.getStringExtra("fullpath"));
        assertEquals(fixture.team, main.getIntExtra("mount_id", 0));
        // The pending share list is expected to be cleared once the files are handed over.
        assertNull(GKApplication.getInstance().getUploadUris());
        // read yields null while the server lacks the file, so this polls until the upload lands.
        Wait.until(() -> read(fixture.team, "photo.jpg") != null);
        assertArrayEquals("jpeg bytes".getBytes(), read(fixture.team, "photo.jpg"));
    }

    /** Text is not accepted; without an account the files wait for the login; cancel drops a queued upload. */
    @Test
    public void textShareNoAccountAndCancel() throws Exception {
        MainScreen fixture = new MainScreen(stub);
        // A plain text share is refused with a toast, and no screen is started.
        ActivitySend text = share(new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT, "hi"), false);
        assertEquals(text.getString(R.string.unsupport_function), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(text).getNextStartedActivity());

        File file = new File(AppConfig.externalStorageDir, "notes.txt");
        Files.write(file.toPath(), "changed".getBytes());
        Uri uri = Uri.fromFile(file);
        // The signed-out case: the URI is kept in GKApplication to wait for the login, and the
        // start screen opens.
        ActivitySend send = share(new Intent(Intent.ACTION_SEND_MULTIPLE)
                .putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<>(Collections.singletonList(uri))), false);
        assertEquals(StartActivity.class.getName(), shadowOf(send).getNextStartedActivity().getComponent().getClassName());
        assertEquals(send.getString(R.string.tip_is_havent_logined), ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.singletonList(uri), GKApplication.getInstance().getUploadUris());

        // notes.txt is already in the library: the overwrite prompt, then cancel while it is queued
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class,
                new Intent().putExtra("folder_action", "upload_file")).setup().get();
        // This FolderActivity is built straight in upload mode with no share intent, so the URI it
        // uploads can only come from the application's stored list.
        Wait.until(() -> position(folder.pinnedListView.getAdapter(), fixture.team) >= 0);
        int row = position(folder.pinnedListView.getAdapter(), fixture.team);
        // A null view is passed here; only the position and id are used to pick the row.
        folder.pinnedListView.performItemClick(null, row, row);
        Wait.until(() -> folder.folderAdapter != null && folder.folderAdapter.getCount() > 0);
        folder.findViewById(R.id.folder_ok_btn).performClick();
        // Because notes.txt already exists in the library, OK raises the overwrite prompt first.
        Dialog overwrite = ShadowDialog.getLatestDialog();
        overwrite.findViewById(IdRes.alert_dialog_ok).performClick();
        AlertDialog progress = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button of the progress dialog cancels the queued upload.
        progress.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        Wait.until(() -> !SyncFileStore.getInstance().hasPath("notes.txt", fixture.team));
        // App time is let pass so that a late upload would have reached the server; the server
        // copy must still hold its earlier bytes, not "changed".
        Wait.idle(1000);
        assertArrayEquals("hello".getBytes(), read(fixture.team, "notes.txt"));
    }

    /** Another app shares to ActivitySend; signedIn: the phone holds the app's account. */
    private static ActivitySend share(Intent intent, boolean signedIn) {
        // The account is added after build but before setup, so it already exists when the
        // activity's create and resume run.
        ActivityController<ActivitySend> controller = Robolectric.buildActivity(ActivitySend.class, intent);
        if (signedIn) {
            AccountManager.get(controller.get()).addAccountExplicitly(new Account("alice", "com.velvovik.yunku.cywp"), "secret", null);
        }
        return controller.setup().get();
    }

    /** The row of the library list that holds mountId, or -1. */
    private static int position(ListAdapter adapter, int mountId) {
        // A null adapter ends the loop at once, which makes the result -1, the same as a row not
        // yet loaded.
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Only MountMemberInfo items can match; rows of any other type are skipped.
            if (item instanceof MountMemberInfo && ((MountMemberInfo) item).getMountId() == mountId) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Any exception from readFile, such as a file not on the server yet, becomes null so callers
     * can poll.
     */
    private byte[] read(int mountId, String path) {
        try {
            return stub.server.readFile(mountId, path);
        } catch (Exception e) {
            return null;
        }
    }
}
