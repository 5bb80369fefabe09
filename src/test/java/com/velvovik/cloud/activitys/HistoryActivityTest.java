/*
 * Opens a file's version list from the main screen's "more" menu and reverts to an older version.
 * MainScreen stores notes.txt as "hello", and this test uploads "hello again" on top, making two
 * versions. Reverting to the older row restores "hello" on the server and adds a third version.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.yunku.cywp.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** Job 30: a file's versions from the list's "more" menu, and reverting to an older one. */
@RunWith(RobolectricTestRunner.class)
public class HistoryActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    private MainScreen screen;

    @After
    public void close() {
        screen.close();
    }

    @Test
    public void versionsAndRevert() throws Exception {
        screen = new MainScreen(stub);
        // The second upload of notes.txt gives it two versions for the history list.
        stub.server.putFile(screen.team, "notes.txt", "hello again".getBytes(), screen.member);
        MainViewActivity main = screen.open();
        screen.pick("Docs");
        screen.dropDown("notes.txt", R.id.file_item_drop_down_control_more);
        screen.tapText(main.getString(R.string.title_histroy));
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());

        HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
        ListView list = history.findViewById(R.id.list);
        Wait.until(() -> list.getAdapter() != null);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("notes.txt", history.getTitle().toString());

        // The idle lets the rows lay out, so getChildAt returns views. A date starting with 1970
        // would mean a zero timestamp reached the row.
        Wait.idle(100);
        String date = ((TextView) list.getChildAt(0).findViewById(R.id.info_desc_date_tv)).getText().toString();
        assertFalse(date, date.startsWith("1970"));
        // Row 1 is the older version, the one holding "hello", as the final assertion confirms.
        list.performItemClick(list.getChildAt(1), 1, list.getAdapter().getItemId(1));
        MainScreen.tapText(main.getString(R.string.revert));
        // Reverting adds a new version instead of removing one, so the count goes from 2 to 3.
        Wait.until(() -> list.getAdapter().getCount() == 3);
        assertEquals("hello", new String(stub.server.readFile(screen.team, "notes.txt")));
    }
}
