/*
 * Robolectric tests that drive the file-list screen against the stub server to open, send and edit
 * files. Each test builds a FileListScreen holding the one file it needs, reaches that file, taps
 * it or uses its menu, and then checks the Intent the screen starts and the bytes written to disk.
 * tearDown closes the screen after every test, so each test has to assign the screen field first.
 * The edit test also drives the activity lifecycle through the screen's controller and holds
 * AsyncTask bodies in a list to decide when background work runs.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.library.ApiClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.data.FileInfo;
import com.velvovik.yunku.cywp.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    /**
     * JUnit makes a new instance per test, so this starts null; a test that throws before
     * assigning it makes tearDown fail with a NullPointerException on top of the real error.
     */
    private FileListScreen screen;

    @After
    public void tearDown() {
        screen.close();
    }

    /** Job 18: a tap on a file downloads it into the cache, then opens a copy in another app. */
    @Test
    public void openDownloadsThenViews() throws Exception {
        screen = new FileListScreen(stub).put("lists/data.csv", "a,b\n1,2\n".getBytes());
        screen.open("lists");
        // The folder row is tapped to enter it, and the file row only exists once that listing has
        // loaded, hence the wait on row(...) before tapping the file.
        screen.tap("lists");
        Wait.until(() -> screen.row("data.csv") != null);
        screen.tap("data.csv");
        // The dialog is captured right after the tap, so the last check waits on this dialog
        // closing and not on whatever dialog is latest by then.
        Dialog dialog = ShadowDialog.getLatestDialog();
        Intent view = screen.nextStarted();

        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("data.csv", view.getData().getLastPathSegment());
        // The data Uri of the VIEW intent is a local file path, and its bytes must equal what was
        // put on the server.
        assertArrayEquals("a,b\n1,2\n".getBytes(), Files.readAllBytes(new File(view.getData().getPath()).toPath()));
        // The file's hash from the API gives the cache path, so this checks a second place on disk
        // besides the copy handed to the other app.
        FileInfo info = ApiClient.getInstance().getFileInfo("lists/data.csv", screen.team, "");
        assertArrayEquals("a,b\n1,2\n".getBytes(), Files.readAllBytes(new File(AppConfig.getFilePath(info.getFileHash())).toPath()));
        Wait.until(() -> !dialog.isShowing());
    }

    /** Job 25: back from the other app, the copy it changed is uploaded as the file's new version. */
    @Test
    public void editedCopyIsUploadedBack() throws Exception {
        screen = new FileListScreen(stub).put("lists/table.csv", "old".getBytes());
        screen.open("lists");
        screen.tap("lists");
        Wait.until(() -> screen.row("table.csv") != null);
        screen.tap("table.csv");
        // The copy's Uri is kept because the test later writes to it in place of the other app.
        Uri copy = screen.nextStarted().getData();
        // Back unchanged: nothing is asked; the change made after that is.
        screen.controller.pause().stop().restart().start().resume();
        Wait.idle(500);
        assertNull(shadowOf(screen.main).getNextStartedActivity());
        // Only after this write does the copy differ, so the next return is expected to start
        // FileModifyActivity with this Uri under "filemodify_uri".
        Files.write(new File(copy.getPath()).toPath(), "new,values".getBytes());

        screen.controller.pause().stop().restart().start().resume();
        Intent modify = screen.nextStarted();
        assertEquals(FileModifyActivity.class.getName(), modify.getComponent().getClassName());
        assertEquals(copy, modify.getParcelableExtra("filemodify_uri"));
        FileModifyActivity activity = Robolectric.buildActivity(FileModifyActivity.class, modify).setup().get();
        // cancelled before its check goes, the upload does not follow
        ArrayList<Runnable> held = new ArrayList<>();
        // From here each AsyncTask body is stored in held instead of running, so the test chooses
        // when the upload's check runs.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        activity.findViewById(R.id.file_modify_upload_ll).performClick();
        // The dialog is cancelled and the main looper idled before the held task runs, so the
        // cancellation has been handled by the time the check finishes.
        ShadowDialog.getLatestDialog().cancel();
        shadowOf(Looper.getMainLooper()).idle();
        held.get(0).run();
        shadowOf(Looper.getMainLooper()).idle();
        // The thread pool is restored so the second click's tasks really run; otherwise they would
        // sit in held and the wait on the server's content could never succeed.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // A second held task would mean the upload was queued despite the cancel; exactly one
        // means only the check was.
        assertEquals(1, held.size());
        activity.findViewById(R.id.file_modify_upload_ll).performClick();
        // The server copy, not the local file, must carry the new bytes.
        Wait.until(() -> "new,values".equals(new String(screen.read("lists/table.csv"))));
        Intent back = shadowOf(activity).getNextStartedActivity();
        assertEquals("lists/table.csv", back.getStringExtra("fullpath"));

        // Dealt with: the next return to the app asks nothing.
        screen.controller.pause().resume();
        Wait.idle(500);
        assertNull(shadowOf(screen.main).getNextStartedActivity());
    }

    /** Job 19: "send" in a file's menu downloads it and hands it to the app the user picks. */
    @Test
    public void sendToAnotherApp() throws Exception {
        screen = new FileListScreen(stub).put("photo.raw", new byte[]{1, 2, 3});
        screen.open("photo.raw");
        // The "more" control opens a popup window, whose content view is then searched for the
        // Send button by its label.
        screen.row("photo.raw").findViewById(R.id.file_item_drop_down_control_more).performClick();
        button(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(),
                screen.main.getString(R.string.send)).performClick();
        Intent chooser = screen.nextStarted();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps the real SEND intent in EXTRA_INTENT, and its EXTRA_STREAM Uri points
        // at the downloaded file.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertArrayEquals(new byte[]{1, 2, 3}, Files.readAllBytes(new File(stream.getPath()).toPath()));
    }

    /** A download the server refuses (the file is gone): the dialog closes with an error. */
    @Test
    public void refusedDownloadShowsError() throws Exception {
        screen = new FileListScreen(stub).put("gone.zip", new byte[10]);
        screen.open("gone.zip");
        ApiClient.getInstance().fetchFileInfo(screen.team, "gone.zip");
        screen.tap("gone.zip");
        Dialog dialog = ShadowDialog.getLatestDialog();
        // A refused download must still close the dialog, show the download-error toast and start
        // no activity.
        Wait.until(() -> !dialog.isShowing());
        assertEquals(screen.main.getString(R.string.tip_download_occur_error), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(screen.main).getNextStartedActivity());
    }

    /**
     * Depth-first search in child order that returns the first Button whose text equals text, or
     * null if no Button matches, including when view is neither a Button nor a ViewGroup; for a
     * layout with buttons "Open" and "Send", asking for "Send" gets null from the first child and
     * returns the second.
     */
    static Button button(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
