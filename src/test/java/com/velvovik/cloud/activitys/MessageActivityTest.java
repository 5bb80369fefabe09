/*
 * Covers the inbox of update messages: paging and read state, acting on a message's options, and
 * replying to a chat mention. Each test releases the shared cache and builds a MainScreen fixture.
 * It then seeds accounts, files and messages straight through the stub server, and builds
 * MessageActivity from an intent with Robolectric. Loading is asynchronous, so every check polls
 * with Wait.until before reading the list. The helpers build fresh row views from the adapter and
 * search the latest popup for a named option button.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.fragmentitem.ChatPeer;
import com.velvovik.cloud.services.ChatService;
import com.velvovik.cloud.socket.ChatSocketManager;
import com.velvovik.cloud.socket.NotifySocketManager;
import com.velvovik.library.AppConfig;
import com.velvovik.library.IdRes;
import com.velvovik.library.data.ChatMetaData;
import com.velvovik.library.data.MessageData;
import com.velvovik.library.util.CacheManager;
import com.velvovik.yunku.cywp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MessageActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Job 47: the drawer's message flag opens the inbox: newest 50 first, "load more" brings the
     * older ones; the unread count is cleared and the messages are marked read on the server.
     */
    @Test
    public void readMessagesFromDrawerFlag() throws Exception {
        // Clears cached state left by earlier tests before the fixture and the counts are set up.
        CacheManager.release();
        MainScreen fixture = new MainScreen(stub);
        int bob = stub.server.createAccount("bobby", "bob@example.com", "pw");
        stub.server.addMember(fixture.team, bob, 2);
        // Bob's upload produces one more update message besides the 55 notes; it is the oldest and
        // ends up last in the list.
        stub.server.putFile(fixture.team, "plan.doc", "plan".getBytes(), bob);
        for (int i = 0; i < 55; i++) {
            stub.server.addUpdateMessage(fixture.member, fixture.team, "note " + i);
        }
        NotifySocketManager.handleNewMessages();
        // 56 is the 55 notes plus the upload message.
        assertEquals(56, AppConfig.getPushMessageCount(RuntimeEnvironment.getApplication()));

        MainViewActivity main = fixture.open();
        main.findViewById(R.id.sliding_menu_message_flag).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        // Opening the inbox resets the stored push count to zero.
        assertEquals(0, AppConfig.getPushMessageCount(inbox));
        ListView list = inbox.findViewById(R.id.list);
        // 51 is the first page of 50 messages plus the "load more" footer row.
        Wait.until(() -> list.getAdapter().getCount() == 51);
        // Newest first: the last note added, number 54, heads the list.
        assertEquals("note 54", rowText(list, 0, R.id.message_item_name_tv));
        assertEquals("Docs", rowText(list, 0, R.id.message_library_name));

        // "load more" is the list's footer
        list.getAdapter().getView(50, null, list).performClick();
        // After the second page all 56 messages are listed and the footer is gone, so the count is
        // 56 rather than 57.
        Wait.until(() -> list.getAdapter().getCount() == 56);
        assertEquals(0, list.getFooterViewsCount());
        // Position 55 is the oldest message, the upload made before any note.
        assertEquals("bobby uploaded plan.doc in Docs", rowText(list, 55, R.id.message_item_name_tv));
        assertEquals("bobby", rowText(list, 55, R.id.message_at_member_tv));

        // seen again, nothing is unread on the server any more
        MessageActivity again = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        ListView list2 = again.findViewById(R.id.list);
        TextView empty = again.findViewById(R.id.empty);
        // The empty view's text switching to the no-message tip is the signal that loading
        // finished; the loop below still reads 50 listed items.
        Wait.until(() -> empty.getText().toString().equals(again.getString(R.string.tip_no_message)));
        for (int i = 0; i < 50; i++) {
            assertFalse(((MessageData) list2.getItemAtPosition(i)).isUnread());
        }
    }

    /**
     * Job 48: a message's options are offered from its action icon; the chosen one is sent and the
     * message counts as handled. Handling it again from a stale list gets the server's refusal.
     */
    @Test
    public void actOnMessageOption() throws Exception {
        CacheManager.release();
        MainScreen fixture = new MainScreen(stub);
        long id = stub.server.addUpdateMessage(fixture.member, fixture.team, "Review the plan?", "accept", "reject");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class);
        // Both activities load before any answer, so this one keeps a copy of the message still
        // holding its options.
        MessageActivity stale = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        ListView list = inbox.findViewById(R.id.list);
        Wait.until(() -> list.getAdapter().getCount() == 1 && ((ListView) stale.findViewById(R.id.list)).getCount() == 1);
        MessageData message = (MessageData) list.getItemAtPosition(0);
        assertEquals(String.valueOf(id), message.getId());

        // Accepting updates the very MessageData object held above: its stat becomes 1 and its
        // options are cleared.
        chooseOption(list, "accept");
        Wait.until(() -> message.getStat() == 1);
        assertTrue(message.getOptDataList().isEmpty());

        ListView staleList = stale.findViewById(R.id.list);
        // Answering the stale copy is refused by the server, shown as a toast, and the stale
        // item's stat stays 0.
        chooseOption(staleList, "reject");
        Wait.until(() -> "this message was already handled".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, ((MessageData) staleList.getItemAtPosition(0)).getStat());

        // the server keeps the first answer
        MessageActivity again = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
        TextView empty = again.findViewById(R.id.empty);
        Wait.until(() -> empty.getText().toString().equals(again.getString(R.string.tip_no_message)));
        // A fresh load shows the state the server kept from the accepted answer.
        assertEquals(1, ((MessageData) ((ListView) again.findViewById(R.id.list)).getItemAtPosition(0)).getStat());
    }

    /**
     * Job 48: a file shared in the library's chat that names the member ("@alice") comes as an update
     * message; its menu replies to that chat and shows the file on the main screen.
     */
    @Test
    public void replyToMentionAndShowItsFile() throws Exception {
        CacheManager.release();
        MainScreen fixture = new MainScreen(stub);
        int bob = stub.server.createAccount("bobby", "bob@example.com", "pw");
        stub.server.addMember(fixture.team, bob, 2);
        fixture.open();
        fixture.pick("Docs");
        // The chat socket must be connected before the peer shares, or the mention would not reach
        // this client.
        MainScreen.startService(ChatService.class);
        Wait.until(() -> ChatSocketManager.getInstance().isConnected());
        ChatPeer peer = new ChatPeer(stub.address, "bobby", "pw");
        // Bob shares the fixture's notes.txt into the library chat with text naming alice, which
        // arrives as one update message.
        peer.share(fixture.team, "@alice see this", ChatMetaData.createFromFileData(fixture.file("notes.txt")).toJsonString());

        MessageActivity inbox = Robolectric.buildActivity(MessageActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MessageActivity.class)).setup().get();
        ListView list = inbox.findViewById(R.id.list);
        Wait.until(() -> list.getAdapter().getCount() == 1);
        assertEquals("@alice see this", rowText(list, 0, R.id.message_item_name_tv));
        assertEquals("notes.txt", rowText(list, 0, R.id.message_item_file_name_tv));

        chooseOption(list, inbox.getString(R.string.message_reply));
        // Types the reply into the dialog the option opens and confirms it.
        MainScreen.ok(MainScreen.type("thanks"));
        Wait.until(() -> inbox.getString(R.string.sending_success).equals(ShadowToast.getTextOfLatestToast()));
        // The peer's received messages, printed as a list, hold the single reply tagged with
        // alice's name.
        assertEquals("[file alice: thanks]", peer.messages().toString());

        chooseOption(list, inbox.getString(R.string.message_view_file));
        Intent[] shown = new Intent[1];
        // A one-element array lets the lambda keep the intent it polled for, since captured locals
        // must be effectively final.
        Wait.until(() -> (shown[0] = shadowOf(inbox).getNextStartedActivity()) != null);
        assertEquals(MainViewActivity.class.getName(), shown[0].getComponent().getClassName());
        assertEquals("notes.txt", shown[0].getStringExtra("fullpath"));
        assertEquals(fixture.team, shown[0].getIntExtra("mount_id", 0));
        assertEquals(0, shown[0].getIntExtra("redirect_file", -1));
        // This test releases the fixture and both socket singletons itself, as the class has no
        // @After method.
        fixture.close();
        ChatSocketManager.release();
        NotifySocketManager.release();
    }

    /** Taps the row's action icon and the option of that name in the menu that comes up. */
    private static void chooseOption(ListView list, String name) {
        // Always acts on row 0; getView with a null convertView builds a new row whose action icon
        // opens the popup read below.
        list.getAdapter().getView(0, null, list).findViewById(R.id.message_action_iv).performClick();
        View menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        findButton(menu, name).performClick();
    }

    /**
     * Depth-first over the view tree; returns the first Button in child order whose text equals
     * the given text and whose id is IdRes.slide_btn, or null when none matches.
     */
    private static Button findButton(View view, String text) {
        if (view instanceof Button && text.equals(((Button) view).getText().toString())
                && view.getId() == IdRes.slide_btn) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                Button found = findButton(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String rowText(ListView list, int position, int id) {
        // Builds a new row view each call, so it reads what the adapter binds now rather than any
        // row on screen.
        return ((TextView) list.getAdapter().getView(position, null, list).findViewById(id)).getText().toString();
    }
}
