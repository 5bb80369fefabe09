/*
 * Exercises create folder, rename, delete, lock and unlock, and cancel of a queued upload from the
 * main screen's file list, checking both the rows shown and what the stub server holds afterwards.
 * The assertions rely on the Docs library that MainScreen opens holding the folder reports (with
 * reports/q1.txt inside), notes.txt containing "hello", and big.bin. Each test sets the screen
 * field, either through openDocs or directly, and close ends that screen after the test. Rows are
 * read only after screen.reloaded(), once a change on the server has been made.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.adapter.FileListAdapter2;
import com.velvovik.library.ApiClient;
import com.velvovik.cloud.fragmentitem.FileListFragment;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.yunku.cywp.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 13, 26, 27 and 31: file operations from the list of the main screen. */
@RunWith(RobolectricTestRunner.class)
public class FileListOperationsTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    private MainScreen screen;

    @After
    public void close() {
        screen.close();
    }

    /**
     * Assigns the screen field as well as returning the activity, so close can end the screen
     * afterwards.
     */
    private MainViewActivity openDocs() throws Exception {
        screen = new MainScreen(stub);
        MainViewActivity main = screen.open();
        screen.pick("Docs");
        return main;
    }

    /** Job 13: the add button, "New folder"; an empty name and a name that exists are refused, the dialog stays open. */
    @Test
    public void createFolder() throws Exception {
        MainViewActivity main = openDocs();
        main.findViewById(R.id.filelist_add_btn).performClick();
        screen.tapText("New folder");
        // MainScreen.type returns the dialog it typed into; with an empty name, the OK button has
        // to be disabled.
        Dialog dialog = MainScreen.type("");
        assertFalse(dialog.findViewById(com.velvovik.library.IdRes.alert_dialog_ok).isEnabled());

        // reports already exists, so OK must show the same-name message under the field and leave
        // the dialog open.
        MainScreen.type("reports");
        MainScreen.ok(dialog);
        assertEquals(main.getString(R.string.tip_same_file_name_exist),
                ((TextView) dialog.findViewById(R.id.dialog_check)).getText().toString());
        assertTrue(dialog.isShowing());

        MainScreen.type("plans");
        MainScreen.ok(dialog);
        screen.reloaded();
        assertFalse(dialog.isShowing());
        assertTrue(screen.rows().contains("plans"));
        FileInfo onServer = ApiClient.getInstance().getFileInfo("plans", screen.team, "");
        assertEquals(1, onServer.getDir());
    }

    /** Job 13, a right the server withholds: a member who may not upload gets no add menu. */
    @Test
    public void noUploadRightNoAddMenu() throws Exception {
        screen = new MainScreen(stub);
        // The member is added again with the value 4 before the screen opens, so the first listing
        // already carries that member's rights.
        stub.server.addMember(screen.team, screen.member, 4);
        MainViewActivity main = screen.open();
        screen.pick("Docs");
        main.findViewById(R.id.filelist_add_btn).performClick();
        // The refusal is only a toast, formatted with the add_file label.
        assertEquals(main.getString(R.string.tip_no_permission_format, main.getString(R.string.add_file)),
                ShadowToast.getTextOfLatestToast());
    }

    /** Job 26: rename from the row's "more" menu; a name that exists is refused, the dialog stays open. */
    @Test
    public void renameFile() throws Exception {
        MainViewActivity main = openDocs();
        screen.dropDown("notes.txt", R.id.file_item_drop_down_control_more);
        screen.tapText(main.getString(R.string.rename));
        // big.bin already exists in Docs, so the rename has to be refused.
        Dialog dialog = MainScreen.type("big.bin");
        MainScreen.ok(dialog);
        assertEquals(main.getString(R.string.tip_same_file_name_exist),
                ((TextView) dialog.findViewById(R.id.dialog_check)).getText().toString());
        assertTrue(dialog.isShowing());

        MainScreen.type("minutes.txt");
        MainScreen.ok(dialog);
        screen.reloaded();
        assertFalse(dialog.isShowing());
        assertTrue(screen.rows().contains("minutes.txt"));
        assertFalse(screen.rows().contains("notes.txt"));
        // The content moves under the new name, and readFile returns null for the old name once it
        // is gone.
        assertEquals("hello", new String(stub.server.readFile(screen.team, "minutes.txt")));
        assertNull(stub.server.readFile(screen.team, "notes.txt"));
    }

    /** Job 27: delete one row from its drop-down, then two rows in edit mode. */
    @Test
    public void deleteFiles() throws Exception {
        MainViewActivity main = openDocs();
        screen.dropDown("big.bin", R.id.file_item_drop_down_delete);
        MainScreen.ok(ShadowDialog.getLatestDialog());
        screen.reloaded();
        // Only big.bin is removed; the remaining rows keep their order.
        assertEquals(Arrays.asList("reports", "notes.txt"), screen.rows());
        assertNull(stub.server.readFile(screen.team, "big.bin"));
        // cancelled before its request goes, a delete is not made
        ArrayList<Runnable> held = new ArrayList<>();
        // Delete tasks started from here on are not run; their runnables are collected in held
        // instead.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        screen.dropDown("notes.txt", R.id.file_item_drop_down_delete);
        MainScreen.ok(ShadowDialog.getLatestDialog());
        // Cancels the progress dialog while the delete request is still held back.
        ShadowDialog.getLatestDialog().cancel();
        // Runs the main looper so the cancellation is handled before the held work runs.
        shadowOf(Looper.getMainLooper()).idle();
        // The executor is restored before the held work runs, so any task it starts runs normally.
        ShadowPausedAsyncTask.overrideExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        // The held delete runs only after its cancel, so notes.txt must still exist on the server
        // afterwards.
        held.forEach(Runnable::run);
        assertNotNull(stub.server.readFile(screen.team, "notes.txt"));

        // In edit mode a tap selects a row instead of opening it, so reports and notes.txt are
        // removed in a single delete.
        org.robolectric.Shadows.shadowOf(main).clickMenuItem(R.id.btn_menu_edit_mode);
        screen.tap("reports");
        screen.tap("notes.txt");
        screen.tapMenu(R.id.btn_menu_delete);
        MainScreen.ok(ShadowDialog.getLatestDialog());
        screen.reloaded();
        assertEquals(Arrays.asList(), screen.rows());
        assertNull(stub.server.readFile(screen.team, "notes.txt"));
        // Deleting the folder also removes the file inside it.
        assertNull(stub.server.readFile(screen.team, "reports/q1.txt"));
    }

    /** Job 31: lock a file, then unlock it, from the "more" menu. */
    @Test
    public void lockAndUnlock() throws Exception {
        MainViewActivity main = openDocs();
        screen.dropDown("notes.txt", R.id.file_item_drop_down_control_more);
        screen.tapText(main.getString(R.string.lock));
        // The success toast is formatted with the action's label, so waiting for it shows that the
        // lock request has come back.
        Wait.until(() -> main.getString(R.string.action_succuss, main.getString(R.string.lock)).equals(ShadowToast.getTextOfLatestToast()));
        // A lock value above 0 on the server marks the file as locked; after unlock it has to
        // return to 0.
        assertTrue(ApiClient.getInstance().getFileInfo("notes.txt", screen.team, "").getLock() > 0);
        assertTrue(screen.row("notes.txt").findViewById(R.id.file_item_lock).isShown());

        screen.dropDown("notes.txt", R.id.file_item_drop_down_control_more);
        screen.tapText(main.getString(R.string.unlock));
        Wait.until(() -> main.getString(R.string.action_succuss, main.getString(R.string.unlock)).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ApiClient.getInstance().getFileInfo("notes.txt", screen.team, "").getLock());
        assertNotNull(screen.file("notes.txt"));
    }

    /** Job 33: an upload waiting in the queue shows in the list; its cancel button drops it. */
    @Test
    public void cancelQueuedUpload() throws Exception {
        MainViewActivity main = openDocs();
        File local = new File(main.getCacheDir(), "draft.txt");
        Files.write(local.toPath(), "draft".getBytes());
        // Queues the local file straight into SyncFileStore for the library's root, with its byte
        // length, without going through the upload screen.
        SyncFileStore.getInstance().addUpload(main, Uri.fromFile(local), screen.team, "", false, local.length(), false);
        // As the upload screen returns to the main screen once the file is queued (UploadSelectedTask).
        screen.deliver(new Intent(main, MainViewActivity.class).putExtra("refresh_view", true)
                .putExtra("redirect_file_path", "draft.txt"));
        screen.reloaded();
        assertTrue(screen.rows().contains("draft.txt"));
        // A row that is still waiting to upload shows its cancel button.
        View cancel = screen.row("draft.txt").findViewById(R.id.file_item_uploading_cancel_imgbtn);
        assertTrue(cancel.isShown());

        cancel.performClick();
        // A listing that lands before the server's answer replaces the rows: the tapped position is stale.
        FileListAdapter2 adapter = (FileListAdapter2) screen.list().getAdapter();
        // Removing index 0 moves every later row up by one, so the cancel still has to remove
        // draft.txt even though the position that was tapped now points at a different row.
        adapter.setItems(new ArrayList<>(adapter.getItems().subList(1, adapter.getCount())));
        Wait.until(() -> !screen.rows().contains("draft.txt"));
        // A fresh listing from the server must not bring the row back, and the server must hold no
        // draft.txt.
        FileListFragment.getInstance().onRefresh();
        screen.reloaded();
        assertFalse(screen.rows().contains("draft.txt"));
        assertNull(stub.server.readFile(screen.team, "draft.txt"));
    }
}
