/*
 * Drives move and copy from a row's more menu into FolderActivity, which the main screen starts
 * for a result, and checks the server afterwards. picker confirms the recorded intent targets
 * FolderActivity and builds the activity from it, because Robolectric does not launch started
 * activities. tapRow and openFolder click rows in the picker's lists only after those lists have
 * filled. The move test also hands the picker's result back to the main screen, to check that the
 * list reloads.
 */
package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.yunku.cywp.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.function.Predicate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 28 and 29: move and copy through the folder picker (FolderActivity). */
@RunWith(RobolectricTestRunner.class)
public class FolderActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    private MainScreen screen;

    @After
    public void close() {
        screen.close();
    }

    /** The picker the list started, run as the system runs it. */
    private FolderActivity picker(ShadowActivity.IntentForResult request) {
        assertEquals(FolderActivity.class.getName(), request.intent.getComponent().getClassName());
        return Robolectric.buildActivity(FolderActivity.class, request.intent).setup().get();
    }

    /**
     * Waits until the adapter has rows, then clicks the first item the predicate accepts, using
     * that item's adapter id; throws if none is accepted.
     */
    private static void tapRow(ListView list, Predicate<Object> which) {
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (which.test(adapter.getItem(i))) {
                list.performItemClick(null, i, adapter.getItemId(i));
                return;
            }
        }
        throw new AssertionError("no such row");
    }

    /** Taps a folder of the picker's list (its row view, as FolderListAdapter wires it). */
    private static void openFolder(FolderActivity folder, String name) {
        ListView list = folder.findViewById(R.id.list);
        Wait.until(() -> list.getChildCount() > 0);
        for (int i = 0; i < list.getChildCount(); i++) {
            FileInfo item = (FileInfo) list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            if (!item.isParentItem() && name.equals(item.getFilename())) {
                list.getChildAt(i).findViewById(R.id.folder_item_ll).performClick();
                // Waits for the return control to become visible, then idles so the folder's
                // listing can settle before the caller taps OK.
                Wait.until(() -> folder.findViewById(R.id.file_list_return).getVisibility() == android.view.View.VISIBLE);
                Wait.idle(500);
                return;
            }
        }
        throw new AssertionError("no folder " + name);
    }

    /** Job 28: move a file into a folder; moving a folder into itself is refused. */
    @Test
    public void moveIntoFolder() throws Exception {
        screen = new MainScreen(stub);
        MainViewActivity main = screen.open();
        screen.pick("Docs");
        screen.dropDown("reports", R.id.file_item_drop_down_control_more);
        screen.tapText(main.getString(R.string.move));
        FolderActivity folder = picker(shadowOf(main).getNextStartedActivityForResult());
        Wait.idle(1000);
        ListView list = folder.findViewById(R.id.list);
        Wait.until(() -> list.getChildCount() > 0);
        // Clicks each laid-out row; the assertion below only needs the latest toast to be the
        // refusal to move reports into itself.
        for (int i = 0; i < list.getChildCount(); i++) {
            list.getChildAt(i).findViewById(R.id.folder_item_ll).performClick();
        }
        assertEquals(main.getString(R.string.tip_cant_move_to_son_folder), ShadowToast.getTextOfLatestToast());
        // The first picker is finished before the second move starts its own picker.
        folder.finish();

        screen.dropDown("notes.txt", R.id.file_item_drop_down_control_more);
        screen.tapText(main.getString(R.string.move));
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        folder = picker(request);
        openFolder(folder, "reports");
        folder.findViewById(R.id.folder_ok_btn).performClick();
        // folder is reassigned above, so the lambda needs this copy that is never changed.
        FolderActivity picker = folder;
        Wait.until(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(folder).getResultCode());
        assertNotNull(stub.server.readFile(screen.team, "reports/notes.txt"));
        // After the move, the file exists under reports and no longer at the root.
        assertNull(stub.server.readFile(screen.team, "notes.txt"));

        // The result carries no data; the main screen only has to reload, leaving reports and
        // big.bin.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, null);
        screen.reloaded();
        assertEquals(Arrays.asList("reports", "big.bin"), screen.rows());
    }

    /** Job 29: copy a file to another library (the picker lists the libraries first). */
    @Test
    public void copyToAnotherLibrary() throws Exception {
        screen = new MainScreen(stub);
        MainViewActivity main = screen.open();
        screen.pick("Docs");
        screen.dropDown("notes.txt", R.id.file_item_drop_down_control_more);
        screen.tapText(main.getString(R.string.copy));
        FolderActivity folder = picker(shadowOf(main).getNextStartedActivityForResult());
        ListView libraries = folder.findViewById(R.id.pinned_list);
        // A one-element array lets the predicate hand out the row it matched, because a lambda can
        // only capture locals that never change.
        MountMemberInfo[] personal = new MountMemberInfo[1];
        tapRow(libraries, item -> item instanceof MountMemberInfo
                && (personal[0] = (MountMemberInfo) item).getOrgName().equals("alice's library"));
        Wait.idle(1000);
        folder.findViewById(R.id.folder_ok_btn).performClick();
        FolderActivity picker = folder;
        Wait.until(picker::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(folder).getResultCode());
        assertEquals("hello", new String(stub.server.readFile(personal[0].getMountId(), "notes.txt")));
        // A copy has to leave the original in place, so both libraries hold "hello".
        assertEquals("hello", new String(stub.server.readFile(screen.team, "notes.txt")));
    }
}
