package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.fragmentitem.FileListFragment;
import com.velvovik.yunku.cywp.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 1, 10, 11 and 12: the main screen, its drawer and browsing the file list. */
@RunWith(RobolectricTestRunner.class)
public class MainViewActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    private MainScreen screen;

    @After
    public void close() {
        if (screen != null) {
            screen.close();
        }
    }

    /** Job 1: with a saved account the app opens the main screen with the libraries and the first one's files. */
    @Test
    public void savedAccountLandsOnMainScreen() throws Exception {
        screen = new MainScreen(stub);
        MainViewActivity main = screen.open();
        assertEquals(Arrays.asList("alice's library", "Docs"), screen.libraries());
        Wait.until(screen::loaded);
        assertEquals("alice's library", main.getTitle().toString());
        assertEquals(main, MainViewActivity.getInstance());
    }

    /** Job 10 and 11: pick a library, open a folder, go up with the "up" row and with Back. */
    @Test
    public void pickLibraryAndBrowseFolders() throws Exception {
        screen = new MainScreen(stub);
        MainViewActivity main = screen.open();
        screen.pick("Docs");
        assertEquals("Docs", main.getTitle().toString());
        assertEquals(3, screen.rows().size());
        // A listed file shows its size and its drop-down button, not an upload's progress.
        View notes = screen.row("notes.txt");
        assertTrue(notes.findViewById(R.id.file_item_dropdown_btn).isShown());
        assertTrue(notes.findViewById(R.id.file_item_size).isShown());
        assertFalse(notes.findViewById(R.id.file_item_progress_pb).isShown());
        // Its type icon shows, and the second line (no lock mark) sits beside it, not over it.
        ImageView icon = notes.findViewById(R.id.file_item_pic);
        assertNotNull(icon.getDrawable());
        View line = (View) notes.findViewById(R.id.file_item_size).getParent();
        assertTrue(line.getLeft() >= icon.getRight());
        // However long (the last editor's name), it ends left of the MORE button, as the name does.
        ((TextView) notes.findViewById(R.id.file_item_lastmembername)).setText("a".repeat(300));
        notes.measure(View.MeasureSpec.makeMeasureSpec(notes.getWidth(), View.MeasureSpec.EXACTLY), View.MeasureSpec.UNSPECIFIED);
        notes.layout(notes.getLeft(), notes.getTop(), notes.getRight(), notes.getBottom());
        assertTrue(line.getRight() <= notes.findViewById(R.id.file_item_dropdown_btn).getLeft());

        screen.tap("reports");
        screen.reloaded();
        assertEquals(Arrays.asList("q1.txt"), screen.rows());
        assertEquals("reports", main.getTitle().toString());

        screen.tap(null);
        screen.reloaded();
        assertEquals(3, screen.rows().size());
        assertEquals("Docs", main.getTitle().toString());

        screen.tap("reports");
        screen.reloaded();
        main.onBackPressed();
        screen.reloaded();
        assertEquals("", FileListFragment.getInstance().getCurrentPath());
    }

    /** Job 12: the sort menu orders the list by name or by size. */
    @Test
    public void sortTheList() throws Exception {
        screen = new MainScreen(stub);
        MainViewActivity main = screen.open();
        screen.pick("Docs");
        shadowOf(main).clickMenuItem(R.id.btn_menu_sort);
        screen.tapText("By name");
        assertEquals(Arrays.asList("reports", "big.bin", "notes.txt"), screen.rows());
        shadowOf(main).clickMenuItem(R.id.btn_menu_sort);
        screen.tapText("By size");
        assertEquals(Arrays.asList("big.bin", "notes.txt", "reports"), screen.rows());
    }

    /** The main screen's redirect (search, uploads, notices): another library's file, shown in its folder. */
    @Test
    public void redirectToFileOfAnotherLibrary() throws Exception {
        screen = new MainScreen(stub);
        MainViewActivity main = screen.open();
        Wait.until(screen::loaded);
        screen.deliver(new Intent(main, MainViewActivity.class).putExtra("redirect_file", 0)
                .putExtra("mount_id", screen.team).putExtra("fullpath", "reports/q1.txt"));
        Wait.until(() -> FileListFragment.getInstance().getMountId() == screen.team && screen.loaded());
        assertEquals("reports/", FileListFragment.getInstance().getCurrentPath());
        assertEquals(Arrays.asList("q1.txt"), screen.rows());
    }
}
