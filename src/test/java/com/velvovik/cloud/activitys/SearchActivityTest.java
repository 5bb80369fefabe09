/*
 * One Robolectric test that covers the main screen's search from data setup to the jumps it
 * offers. It puts a member and four matching files on the stub server, saves the members and one
 * chat message into the app's local stores directly, and then searches from the main screen's
 * menu. The tags and rowOf helpers find result rows by the object stored as each row's tag. The
 * intents the search starts are then built into a second SearchActivity, or delivered to the main
 * screen by hand to check where it navigates.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.fragmentitem.FileListFragment;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.Member;
import com.velvovik.library.data.TaskData;
import com.velvovik.library.net.ChatMessageStore;
import com.velvovik.library.net.MemberStore;
import com.velvovik.yunku.cywp.R;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Job 35: the main screen's search finds files, chat messages and members of the library; "more"
     * lists every file, a member jumps to the members tab and a file to its folder on the main screen.
     * An empty keyword and one that finds nothing are told apart from results.
     */
    @Test
    public void searchAllAndJumpToFile() throws Exception {
        MainScreen fixture = new MainScreen(stub);
        // The account id returned here is used below both as the member and as the files' owner.
        int bob = stub.server.createAccount("bobby", "bob@example.com", "pw");
        stub.server.addMember(fixture.team, bob, 2);
        // All four paths contain "bob", so every file matches the keyword used later.
        for (String path : new String[]{"reports/bob-plan.txt", "bob1.txt", "bob2.txt", "bob3.txt"}) {
            stub.server.putFile(fixture.team, path, path.getBytes(), bob);
        }
        // members and chat messages as the app stores them (member sync, chat sync)
        MemberStore.getInstance().saveMemberList(fixture.team,
                CloudClient.getInstance().getGroupMembers(fixture.team, fixture.ent, 0).getMembers());
        ChatMessageStore.getInstance().insertMessages(new ArrayList<>(Collections.singletonList(TaskData.fromJson(
                new JSONObject().put("time", 1700000000000L).put("receiver", fixture.team).put("sender", "bobby")
                        .put("sender_id", bob).put("type", "text").put("content", "ask bob about q1")))));

        MainViewActivity main = fixture.open();
        fixture.pick("Docs");
        shadowOf(main).clickMenuItem(R.id.btn_menu_search);
        SearchActivity all = Robolectric.buildActivity(SearchActivity.class, shadowOf(main).getNextStartedActivity())
                .setup().get();
        EditText edit = all.getSupportActionBar().getCustomView().findViewById(R.id.search_stick_edit);
        LinearLayout content = all.findViewById(R.id.content_ll);
        TextView empty = all.findViewById(R.id.empty);
        // an empty keyword is refused; a keyword that matches nothing says so
        edit.setText("   ");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals(all.getString(R.string.search_key_word_no_empty), ShadowToast.getTextOfLatestToast());
        edit.setText("zzz");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        Wait.until(() -> empty.getText().toString().equals(all.getString(R.string.search_empty_description)));
        assertEquals(View.VISIBLE, empty.getVisibility());
        // A search with no match shows the empty text and adds no rows.
        assertEquals(0, content.getChildCount());

        edit.setText("bob");
        edit.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Each of the three kinds has to be present before the counts are checked.
        Wait.until(() -> tags(content, FileInfo.class).size() > 0 && tags(content, TaskData.class).size() > 0
                && tags(content, Member.class).size() > 0);
        assertEquals(View.GONE, empty.getVisibility());
        // Four files match but the summary holds three file rows, so "More" is the way to reach
        // the rest.
        assertEquals(3, tags(content, FileInfo.class).size());
        assertEquals("ask bob about q1", ((TaskData) tags(content, TaskData.class).get(0)).getContent());
        Member member = (Member) tags(content, Member.class).get(0);
        assertEquals("bobby", member.getMemberName());

        // "More File" opens the file list of this search
        rowOf(content, "More " + all.getString(R.string.title_file)).performClick();
        Intent more = shadowOf(all).getNextStartedActivity();
        assertEquals(0, more.getIntExtra("search_type", -1));
        assertEquals("bob", more.getStringExtra("keyword"));

        // The Member object taken from a row's tag is passed back, so rowOf finds that same row.
        rowOf(content, member).performClick();
        Intent toMember = shadowOf(all).getNextStartedActivity();
        // redirect_file is 2 for the members tab here and 0 for a file further down; member_id
        // carries the account id.
        assertEquals(2, toMember.getIntExtra("redirect_file", -1));
        assertEquals(bob, toMember.getIntExtra("member_id", 0));

        SearchActivity files = Robolectric.buildActivity(SearchActivity.class, more).setup().get();
        ListView list = files.findViewById(R.id.list);
        Wait.until(() -> list.getAdapter() != null && list.getAdapter().getCount() == 5);
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof FileInfo && ((FileInfo) item).getFullpath().equals("reports/bob-plan.txt")) {
                // performItemClick is called with a null view, which this list accepts for the
                // file row.
                list.performItemClick(null, i, 0);
            }
        }
        // The start happens after the click, so the test waits for it before popping it.
        Wait.until(() -> shadowOf(files).peekNextStartedActivity() != null);
        Intent toFile = shadowOf(files).getNextStartedActivity();
        assertEquals(MainViewActivity.class.getName(), toFile.getComponent().getClassName());
        assertEquals(0, toFile.getIntExtra("redirect_file", -1));
        assertEquals(fixture.team, toFile.getIntExtra("mount_id", 0));
        assertTrue(files.isFinishing());

        // the main screen opens the file's folder and highlights it (the keyword is used up)
        main.onNewIntent(toFile);
        FileListFragment fileList = FileListFragment.getInstance();
        // Both the folder "reports/" and an emptied keyword have to hold before the test ends.
        Wait.until(() -> "reports/".equals(fileList.getCurrentPath()) && "".equals(fileList.getKeyword()));
    }

    /**
     * Collects, in order, the tags of direct children that are instances of type; untagged rows
     * and nested views are skipped.
     */
    private static ArrayList<Object> tags(LinearLayout content, Class<?> type) {
        ArrayList<Object> found = new ArrayList<>();
        for (int i = 0; i < content.getChildCount(); i++) {
            Object tag = content.getChildAt(i).getTag();
            if (type.isInstance(tag)) {
                found.add(tag);
            }
        }
        return found;
    }

    /**
     * Returns the first direct child whose tag equals the given one; the AssertionError fails the
     * test and names the missing tag.
     */
    private static View rowOf(LinearLayout content, Object tag) {
        for (int i = 0; i < content.getChildCount(); i++) {
            if (tag.equals(content.getChildAt(i).getTag())) {
                return content.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + tag);
    }
}
