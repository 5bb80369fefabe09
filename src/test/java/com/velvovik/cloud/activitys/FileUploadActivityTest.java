/*
 * Covers the upload flow that starts from the add menu: picking a local file in
 * FileUploadActivity, the overwrite prompt followed by cancel, an empty selection, and an upload
 * that resumes after one of its parts fails. Tests take the intent the main screen starts and
 * build FileUploadActivity from it, then poll the stub server until the uploaded bytes appear. The
 * static pickUploadType and addMenu also drive CaptureUploadTest. fresh resets statics before each
 * test, and the screen field stays null in the test that works without a main screen.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ListView;

import com.velvovik.cloud.FreshStatics;
import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.IdRes;
import com.velvovik.library.data.LocalFileItem;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.net.TransferDao;
import com.velvovik.yunku.cywp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import static com.velvovik.cloud.Views.find;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FileUploadActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Before
    public void fresh() throws Exception {
        FreshStatics.reset();
    }
    private MainScreen screen;

    @After
    public void close() {
        // resumesAfterAnInterruptedPart never builds a screen, so there may be nothing to close.
        if (screen != null) {
            screen.close();
        }
    }

    /** Job 14: add menu, upload, "All files": a file picked in a phone folder is uploaded and highlighted. */
    @Test
    public void uploadPickedFile() throws Exception {
        screen = new MainScreen(stub);
        byte[] data = new byte[150000];
        // The fixed seed 1 gives the same 150000 bytes on every run, and the final comparison
        // checks them all.
        new Random(1).nextBytes(data);
        File dir = new File(AppConfig.externalStorageDir, "Documents");
        dir.mkdirs();
        Files.write(new File(dir, "report.pdf").toPath(), data);
        // Item 4 of the upload type dialog is the "All files" choice named in the test's heading.
        Intent intent = pickUploadType(screen.open(), 4);
        // The library the upload is bound for travels in the intent; 0 is only the fallback.
        int mountId = intent.getIntExtra("mount_id", 0);
        FileUploadActivity upload = Robolectric.buildActivity(FileUploadActivity.class, intent).setup().get();
        ListView list = upload.findViewById(R.id.list);
        click(list, "Documents");
        // Inside a folder, row 0 is the entry that leads back to the parent.
        assertTrue(((LocalFileItem) list.getItemAtPosition(0)).isParent());
        click(list, "report.pdf");
        upload.findViewById(R.id.file_upload_ok_btn).performClick();
        // The upload screen finishes on its own once the file is queued.
        Wait.until(upload::isFinishing);

        assertEquals("1 files added to the upload queue", ShadowToast.getTextOfLatestToast());
        Intent back = shadowOf(upload).getNextStartedActivity();
        assertEquals(MainViewActivity.class.getName(), back.getComponent().getClassName());
        assertTrue(back.getBooleanExtra("refresh_view", false));
        assertEquals("report.pdf", back.getStringExtra("redirect_file_path"));
        Wait.until(() -> read(mountId, "report.pdf") != null);
        assertArrayEquals(data, read(mountId, "report.pdf"));
    }

    /** A name already in the folder asks first; cancelling the upload then drops what it queued. */
    @Test
    public void overwritePromptThenCancel() throws Exception {
        screen = new MainScreen(stub);
        // Docs already holds notes.txt containing "hello", so this local file with the same name
        // triggers the overwrite prompt.
        Files.write(new File(AppConfig.externalStorageDir, "notes.txt").toPath(), "new text".getBytes());
        screen.open();
        screen.pick("Docs");
        Intent intent = pickUploadType(screen.main, 3);
        int mountId = intent.getIntExtra("mount_id", 0);
        FileUploadActivity upload = Robolectric.buildActivity(FileUploadActivity.class, intent).setup().get();
        ListView list = upload.findViewById(R.id.list);
        // The local list fills asynchronously, and click throws if the name is not listed yet.
        Wait.until(() -> list.getCount() > 0);
        click(list, "notes.txt");
        upload.findViewById(R.id.file_upload_ok_btn).performClick();

        Dialog overwrite = ShadowDialog.getLatestDialog();
        overwrite.findViewById(IdRes.alert_dialog_ok).performClick();
        Dialog progress = ShadowDialog.getLatestDialog();
        // The overwrite confirm gives way to a separate progress dialog, which has to be showing.
        assertTrue(progress != overwrite && progress.isShowing());
        // The tap comes once the task has queued the file; the looper stays still, so the task can't finish first.
        long end = System.currentTimeMillis() + 60000;
        while (upload.uploadFiles.isEmpty()) {
            assertTrue(System.currentTimeMillis() < end);
            Thread.sleep(10);
        }
        progress.findViewById(IdRes.alert_dialog_cancel).performClick();
        // Cancelling has to take the path out of SyncFileStore's queue for this library.
        Wait.until(() -> !SyncFileStore.getInstance().hasPath("notes.txt", mountId));

        // After the cancel, the screen stays open and does not go back to the list.
        assertFalse(upload.isFinishing());
        assertNull(shadowOf(upload).getNextStartedActivity());
        Wait.idle(1000);
        // After a second, the server still holds the old content, so the queued upload never ran.
        assertArrayEquals("hello".getBytes(), read(mountId, "notes.txt"));
    }

    /** Nothing checked: the upload queues nothing and does not go back to the list. */
    @Test
    public void nothingPicked() throws Exception {
        // Type 0 with no rows checked: OK queues nothing, finishes the screen and starts no
        // activity.
        screen = new MainScreen(stub);
        Intent intent = pickUploadType(screen.open(), 0);
        FileUploadActivity upload = Robolectric.buildActivity(FileUploadActivity.class, intent).setup().get();
        upload.findViewById(R.id.file_upload_ok_btn).performClick();
        Wait.until(upload::isFinishing);
        assertEquals("0 files added to the upload queue", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(upload).getNextStartedActivity());
    }

    /**
     * A part the upload server fails (503) is sent again after a new server is asked for: the
     * upload goes on and the server ends with exactly the file's bytes.
     */
    @Test
    public void resumesAfterAnInterruptedPart() throws Exception {
        // Sets up the account and library directly and logs in without a main screen; the upload
        // runs through SyncFileStore alone.
        int member = stub.server.createAccount("alice", "alice@example.com", "secret");
        int mountId = stub.server.createLibrary("Docs", 0, member);
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
        CloudClient.getInstance().initAccount();
        byte[] data = new byte[200000];
        new Random(2).nextBytes(data);
        File file = new File(AppConfig.externalStorageDir, "film.bin");
        Files.write(file.toPath(), data);
        // The stub server is told to fail upload parts before anything is queued, so the very
        // first attempt runs into the failure.
        stub.server.failUploadParts(65536, 1);
        SyncFileStore.getInstance().addUpload(AppContext.getInstance(), Uri.fromFile(file), mountId, "", false, 0L, false);
        SyncFileStore.getInstance().resumeUploads();
        // Polls until the transfer status is either 4 or 5, the two values this test waits for as
        // ends; only 4 passes.
        Wait.until(() -> status("film.bin") == 4 || status("film.bin") == 5);
        assertEquals(4, status("film.bin"));
        assertArrayEquals(data, read(mountId, "film.bin"));
    }

    /**
     * Reads column 5 of the first transfer row whose server path matches, or -1 if there is none;
     * the cursor is closed even if reading throws.
     */
    private static int status(String serverPath) {
        Cursor c = TransferDao.queryByServerPath(AppContext.getInstance(), serverPath);
        try {
            return c.moveToFirst() ? c.getInt(5) : -1;
        } finally {
            c.close();
        }
    }

    /** The add menu's "upload" item, then the upload type dialog; returns the intent it starts. */
    static Intent pickUploadType(MainViewActivity main, int type) {
        addMenu(main, 1);
        ListView items = ShadowDialog.getLatestDialog().findViewById(IdRes.list);
        items.performItemClick(items.getAdapter().getView(type, null, items), type, type);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(FileUploadActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** Taps the list's add button, then item index of its menu (0 folder, 1 upload, 2 photo, 3 recording). */
    static void addMenu(MainViewActivity main, int index) {
        main.findViewById(R.id.filelist_add_btn).performClick();
        GridView grid = find(shadowOf(main.getApplication()).getLatestPopupWindow().getContentView(), GridView.class);
        grid.performItemClick(grid.getAdapter().getView(index, null, grid), index, 0);
    }

    /**
     * Clicks the first row whose LocalFileItem name matches, with no view attached, and throws an
     * AssertionError if no row matches.
     */
    private static void click(AdapterView<?> list, String name) {
        for (int i = 0; i < list.getCount(); i++) {
            if (name.equals(((LocalFileItem) list.getItemAtPosition(i)).getName())) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        throw new AssertionError("no row " + name);
    }

    /**
     * Any exception from the stub server, a missing file among them, becomes null, which the
     * polling treats as not uploaded yet.
     */
    private byte[] read(int mountId, String path) {
        try {
            return stub.server.readFile(mountId, path);
        } catch (Exception e) {
            return null;
        }
    }
}
