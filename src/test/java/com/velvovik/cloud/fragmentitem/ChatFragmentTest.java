/*
 * Tests the chat tab of the main screen against the stub server, signed in as alice, with bob as
 * the other member of a shared library. Before each test, openChat opens the main activity on that
 * library and starts the services it asked for by hand. It then waits for the chat adapter and the
 * chat socket to be ready. After each test, close tears down the activity, releases the socket
 * singletons and wipes the app's files, so no test sees another's state. Helpers read adapter rows
 * as "status sender: content" strings and find rows by their content. ChatPeer plays bob over HTTP
 * to read or post messages.
 */
package com.velvovik.cloud.fragmentitem;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.activitys.FolderActivity;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.activitys.PreviewActivity;
import com.velvovik.cloud.activitys.RemindMemberListActivity;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.services.ChatService;
import com.velvovik.cloud.services.CompareService;
import com.velvovik.cloud.socket.ChatSocketManager;
import com.velvovik.cloud.socket.NotifySocketManager;
import com.velvovik.library.IdRes;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.Member;
import com.velvovik.library.data.TaskData;
import com.velvovik.library.net.MemberStore;
import com.velvovik.yunku.cywp.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatFragmentTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Ids the stub returns; rows() compares each message's member id with alice to label her
     * messages "me".
     */
    private int alice, bob, team;
    private ActivityController<MainViewActivity> controller;
    private ChatFragment chat;

    /** Alice's phone opens the team library's chat tab; the services the app asks for are started. */
    @Before
    public void openChat() {
        Application app = RuntimeEnvironment.getApplication();
        alice = stub.server.createAccount("alice", "alice@example.com", "secret");
        bob = stub.server.createAccount("bob", "bob@example.com", "secret");
        // Bob creates the library and alice is then added to it, so the chat has two members.
        team = stub.server.createLibrary("Team", 0, bob);
        stub.server.addMember(team, alice, 2);
        // Sets up both the client's session and an AccountManager entry under the app's account
        // type.
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
        AccountManager.get(app).addAccountExplicitly(new Account("alice", "com.velvovik.yunku.cywp"), "secret", null);

        // redirect_file 1 with the library id as mount_id opens the main screen on this library's
        // chat tab; the members test uses 2 for its own tab.
        Intent intent = new Intent(app, MainViewActivity.class).putExtra("redirect_file", 1).putExtra("mount_id", team);
        controller = Robolectric.buildActivity(MainViewActivity.class, intent).setup();
        // The services the activity asked for are not run by themselves, so each one is built here
        // from its recorded start intent.
        start(CompareService.class);
        start(ChatService.class);
        chat = ChatFragment.getInstance();
        // The fragment's adapter and the socket connection come up asynchronously; every test
        // assumes both are ready.
        Wait.until(() -> chat.chatAdapter != null && ChatSocketManager.getInstance().isConnected());
    }

    @After
    public void close() throws Exception {
        controller.pause().stop().destroy();
        // Releases the singletons so the next test's getInstance does not reuse this test's
        // connections.
        ChatSocketManager.release();
        NotifySocketManager.release();
        ChatPeer.wipeAppFiles();
    }

    /** The system starts a service the app asked for, with the app's intent. */
    static void start(Class<? extends Service> service) {
        // One-element array because the lambda cannot assign a local; it carries the matching
        // intent out of Wait.until.
        Intent[] intent = new Intent[1];
        Wait.until(() -> {
            // getNextStartedService removes each intent it returns, so any other services' intents
            // queued before the match are dropped.
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null; ) {
                if (next.getComponent().getClassName().equals(service.getName())) {
                    intent[0] = next;
                    return true;
                }
            }
            return false;
        });
        // Creates the service and delivers one start with flags 0 and start id 1.
        Robolectric.buildService(service, intent[0]).create().startCommand(0, 1);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < chat.chatAdapter.getCount(); i++) {
            TaskData m = (TaskData) chat.chatAdapter.getItem(i);
            // Example: alice's sent "hello bob" with status 0 becomes "0 me: hello bob"; bob's
            // rows show his sender name instead.
            rows.add(m.getStatus() + " " + (m.getMemberId() == alice ? "me" : m.getSender()) + ": " + m.getContent());
        }
        return rows;
    }

    private int position(String content) {
        int i = 0;
        // Returns the first match; the loop has no bound, so the content must be in the list.
        while (!content.equals(((TaskData) chat.chatAdapter.getItem(i)).getContent())) {
            i++;
        }
        return i;
    }

    private TaskData row(String content) {
        return (TaskData) chat.chatAdapter.getItem(position(content));
    }

    /** The view the list shows for a message. */
    private View view(String content) {
        // A null convertView makes the adapter inflate a fresh row, so clicks on it reach the
        // listeners the adapter sets up.
        return chat.chatAdapter.getView(position(content), null, chat.listView);
    }

    private void type(String text) {
        ((EditText) controller.get().findViewById(R.id.chat_edit)).setText(text);
    }

    private void send(String text) {
        type(text);
        controller.get().findViewById(R.id.chat_send_btn).performClick();
    }

    /**
     * Job 37: a message typed here reaches the other member, and the answer shows here; a blank input
     * cannot be sent.
     */
    @Test
    public void chatWithTheTeam() throws Exception {
        View sendButton = controller.get().findViewById(R.id.chat_send_btn);
        // Three spaces count as blank, so send stays disabled.
        type("   ");
        assertFalse(sendButton.isEnabled());
        type("hello bob");
        assertTrue(sendButton.isEnabled());
        sendButton.performClick();
        assertEquals("", ((EditText) controller.get().findViewById(R.id.chat_edit)).getText().toString());
        // Status 0 is what a message shows once it has posted.
        Wait.until(() -> rows().contains("0 me: hello bob"));
        ChatPeer peer = new ChatPeer(stub.address, "bob", "secret");
        // ChatPeer signs in as bob; each entry reads "type sender: content".
        assertEquals("[text alice: hello bob]", peer.messages().toString());

        peer.say(team, "hi alice");
        Wait.until(() -> rows().contains("0 bob: hi alice"));
    }

    /** Job 37: a post that fails offline shows the fail icon; tapping it resends the message once. */
    @Test
    public void resendAfterAFailedPost() throws Exception {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = cm.getActiveNetworkInfo();
        // With no active network the app treats the phone as offline.
        shadowOf(cm).setActiveNetworkInfo(null);
        send("sent offline");
        assertEquals(controller.get().getString(R.string.tip_net_is_not_available), ShadowToast.getTextOfLatestToast());
        // The failed message stays in the list with status 2, the state that shows the fail icon.
        assertEquals("[2 me: sent offline]", rows().toString());
        View failIcon = view("sent offline").findViewById(R.id.chat_fail);
        assertEquals(View.VISIBLE, failIcon.getVisibility());

        shadowOf(cm).setActiveNetworkInfo(online);
        failIcon.performClick();
        // Tapping the fail icon asks for confirmation; OK resends.
        ShadowDialog.getLatestDialog().findViewById(IdRes.alert_dialog_ok).performClick();
        Wait.until(() -> rows().contains("0 me: sent offline"));
        // Exactly one message on the server shows that the offline post never arrived and that the
        // resend went once.
        assertEquals("[text alice: sent offline]", new ChatPeer(stub.address, "bob", "secret").messages().toString());
    }

    /**
     * Jobs 38 and 40: a library file picked in the folder screen goes out with the message; tapping the
     * file card opens the file; the long-press menu copies and quotes the message.
     */
    @Test
    public void attachAndOpenAFile() throws Exception {
        stub.server.putFile(team, "notes.txt", "hello".getBytes(), bob);
        MainViewActivity main = controller.get();
        main.findViewById(R.id.chat_add_btn).performClick();
        Intent pick = shadowOf(main).getNextStartedActivity();
        // The pick intent tells the folder screen, through its folder_action extra, to run as a
        // file picker.
        assertEquals("selelct_file", pick.getStringExtra("folder_action"));
        FolderActivity folder = Robolectric.buildActivity(FolderActivity.class, pick).setup().get();
        ListView files = folder.findViewById(R.id.list);
        // The folder listing loads asynchronously.
        Wait.until(() -> files.getAdapter() != null && files.getAdapter().getCount() > 0);
        int at = 0;
        while (!"notes.txt".equals(((FileInfo) files.getAdapter().getItem(at)).getFilename())) {
            at++;
        }
        // The row's add button picks the file and finishes the folder screen with a result.
        files.getAdapter().getView(at, null, files).findViewById(R.id.folder_item_add_btn).performClick();
        assertTrue(folder.isFinishing());
        // Results are not routed between activities by themselves, so the folder's result intent
        // is fed back to the main screen by hand.
        shadowOf(main).receiveResult(pick, Activity.RESULT_OK, shadowOf(folder).getResultIntent());
        assertEquals("notes.txt", ((TextView) main.findViewById(R.id.chat_selected_file_name_tv)).getText().toString());

        send("see this");
        Wait.until(() -> rows().contains("0 me: see this"));
        // After sending, the attachment strip is hidden and the message's metadata carries the
        // file's path.
        assertEquals(View.GONE, main.findViewById(R.id.chat_file_item_ll).getVisibility());
        assertEquals("notes.txt", row("see this").getMetaData().getFullpath());
        assertEquals("[file alice: see this]", new ChatPeer(stub.address, "bob", "secret").messages().toString());

        View card = view("see this");
        assertEquals("notes.txt", ((TextView) card.findViewById(R.id.chat_file_name)).getText().toString());
        card.findViewById(R.id.chat_content_ll).performClick();
        // The preview starts asynchronously, so the test waits for the next started activity.
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(PreviewActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("notes.txt", ((FileInfo) open.getParcelableExtra("filedata")).getFullpath());

        card.findViewById(R.id.chat_content_ll).performLongClick();
        // Menu item 0 copies the message text; item 1, used below, quotes it.
        pickMenuItem(0);
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("see this", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        card.findViewById(R.id.chat_content_ll).performLongClick();
        pickMenuItem(1);
        // The quote starts with "//@" and ends with ":see this"; only the two ends are checked.
        // Quoting this file message also shows the attachment strip again.
        assertTrue(((EditText) main.findViewById(R.id.chat_edit)).getText().toString().startsWith("//@"));
        assertTrue(((EditText) main.findViewById(R.id.chat_edit)).getText().toString().endsWith(":see this"));
        assertEquals(View.VISIBLE, main.findViewById(R.id.chat_file_item_ll).getVisibility());
    }

    private static void pickMenuItem(int index) {
        ListView items = ShadowDialog.getLatestDialog().findViewById(IdRes.list);
        // performItemClick needs a row view, so the dialog's adapter makes a fresh one for that
        // index.
        items.performItemClick(items.getAdapter().getView(index, null, items), index, index);
    }

    /** Job 39: the members picked in the mention screen are inserted as "@name " at the cursor. */
    @Test
    public void mentionMembers() {
        // Waits until the member store holds both library members before opening the picker.
        Wait.until(() -> MemberStore.getInstance().getMembers(team, false, 0).size() == 2);
        MainViewActivity main = controller.get();
        type("hey ");
        ((EditText) main.findViewById(R.id.chat_edit)).setSelection(4);
        main.findViewById(R.id.chat_at_btn).performClick();
        Intent remind = shadowOf(main).getNextStartedActivity();
        RemindMemberListActivity picker = Robolectric.buildActivity(RemindMemberListActivity.class, remind).setup().get();
        ListView members = picker.findViewById(R.id.list);
        Wait.until(() -> members.getAdapter() != null);
        Button confirm = picker.findViewById(R.id.remind_member_confirm_btn);
        // Confirm stays disabled until at least one member is picked.
        assertFalse(confirm.isEnabled());
        for (int i = 0; i < members.getAdapter().getCount(); i++) {
            if ("bob".equals(((Member) members.getAdapter().getItem(i)).getMemberName())) {
                members.performItemClick(members.getAdapter().getView(i, null, members), i, i);
            }
        }
        assertTrue(confirm.isEnabled());
        confirm.performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent back to the main screen by hand.
        shadowOf(main).receiveResult(remind, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // "@bob " inserted at cursor 4 of "hey " gives "hey @bob ".
        assertEquals("hey @bob ", ((EditText) main.findViewById(R.id.chat_edit)).getText().toString());
    }
}
