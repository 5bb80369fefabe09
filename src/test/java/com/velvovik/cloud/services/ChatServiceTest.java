/*
 * Checks ChatService's socket work under Robolectric against the stub server: storing members,
 * reconnecting after a drop, and posting notifications. Before each test alice and bob exist, bob
 * owns the Team library with alice added, and alice is signed in. CompareService, started with
 * first_login, must ask for ChatService with the KEEP_ALIVE action; the test then runs ChatService
 * itself from that intent and waits until both sockets connect. The compare and main controllers
 * are kept for later steps and for teardown. After each test the two socket singletons are
 * released and the app files are wiped, so the next test starts fresh.
 */
package com.velvovik.cloud.services;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.ListView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.fragmentitem.ChatPeer;
import com.velvovik.yunku.cywp.R;
import com.velvovik.cloud.socket.ChatSocketManager;
import com.velvovik.cloud.socket.NotifySocketManager;
import com.velvovik.library.AppConfig;
import com.velvovik.library.data.Member;
import com.velvovik.library.data.TaskData;
import com.velvovik.library.net.ChatMessageStore;
import com.velvovik.library.net.MemberStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatServiceTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    private Application app;
    private int alice, bob, team;
    private ServiceController<CompareService> compare;
    private ActivityController<MainViewActivity> main;

    /** Alice has signed in; CompareService (first_login) starts ChatService, which the system then runs. */
    @Before
    public void startServices() {
        app = RuntimeEnvironment.getApplication();
        alice = stub.server.createAccount("alice", "alice@example.com", "secret");
        bob = stub.server.createAccount("bob", "bob@example.com", "secret");
        team = stub.server.createLibrary("Team", 0, bob);
        stub.server.addMember(team, alice, 2);
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
        compare = Robolectric.buildService(CompareService.class, new Intent().putExtra("first_login", true)).create().startCommand(0, 1);
        // Robolectric records the start request instead of running the service, so the request is
        // taken from the application's shadow and checked before ChatService is built from it.
        Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent keepAlive = shadowOf(app).getNextStartedService();
        assertEquals(ChatService.class.getName(), keepAlive.getComponent().getClassName());
        assertEquals("com.velvovik.library.action.KEEP_ALIVE", keepAlive.getAction());
        Robolectric.buildService(ChatService.class, keepAlive).create().startCommand(0, 1);
        Wait.until(() -> ChatSocketManager.getInstance().isConnected() && NotifySocketManager.getInstance().isConnected());
    }

    @After
    public void stop() throws Exception {
        if (main != null) {
            main.pause().stop().destroy();
        }
        ChatSocketManager.release();
        NotifySocketManager.release();
        ChatPeer.wipeAppFiles();
    }

    /** Job 59: every library's members are stored for the member tab and the chat. */
    @Test
    public void membersOfEachLibraryAreStored() {
        // Waits until the store holds both members, then compares sorted names so that the store's
        // order does not matter.
        Wait.until(() -> names(MemberStore.getInstance().getMembers(team, false, 0)).size() == 2);
        assertEquals("[alice, bob]", names(MemberStore.getInstance().getMembers(team, false, 0)).toString());
    }

    /** Job 59: after the chat socket drops, the network-change broadcast connects it again and what was missed is fetched. */
    @Test
    public void chatSocketReconnectsAfterADrop() throws Exception {
        // Closes the chat socket from the client side and waits until it reports disconnected.
        // Bob, through a separate peer, then posts a message the client cannot receive live.
        ChatSocketManager.getInstance().closeSocket();
        Wait.until(() -> !ChatSocketManager.getInstance().isConnected());
        new ChatPeer(stub.address, "bob", "secret").say(team, "while you were away");
        // The connectivity broadcast is what must reconnect the socket. The message is then polled
        // for in the local store, which shows that the message missed while offline was fetched.
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Wait.until(() -> ChatSocketManager.getInstance().isConnected());
        Wait.until(() -> {
            for (TaskData m : ChatMessageStore.getInstance().queryMessages(team, Long.MAX_VALUE, 0L, 0, 50)) {
                if (m.getContent().equals("while you were away")) {
                    return true;
                }
            }
            return false;
        });
    }

    /**
     * Collects the member names and sorts them in natural order, since sort(null) uses the
     * elements' own compareTo.
     */
    private static List<String> names(List<Member> members) {
        List<String> names = new ArrayList<>();
        for (Member m : members) {
            names.add(m.getMemberName());
        }
        names.sort(null);
        return names;
    }

    /**
     * Job 46, app in the background: a chat message and an update message reach the phone through the
     * sockets and are posted as notifications that open the main screen on the chat or the messages.
     */
    @Test
    public void newChatsAndMessagesAreNotified() throws Exception {
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        new ChatPeer(stub.address, "bob", "secret").say(team, "hi alice");
        // The chat notification is looked up by id -3. Its content intent must open
        // MainViewActivity with has_chats set and org_id equal to the team id, compared as text so
        // that the number type stored in the extra does not matter.
        Wait.until(() -> notifications.getNotification(-3) != null);
        Notification chat = notifications.getNotification(-3);
        assertEquals("bob", shadowOf(chat).getContentTitle().toString());
        assertEquals("bob:hi alice", shadowOf(chat).getContentText().toString());
        Intent open = shadowOf(chat.contentIntent).getSavedIntent();
        assertEquals(MainViewActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("has_chats", false));
        assertEquals("" + team, open.getExtras().get("org_id").toString());

        stub.server.addUpdateMessage(alice, team, "bob shared notes.txt");
        // The update message is posted under id -2 with has_news on its intent, while the chat
        // notification's intent stays without that extra; the push message count then reads 1.
        Wait.until(() -> notifications.getNotification(-2) != null);
        Notification message = notifications.getNotification(-2);
        assertEquals("bob shared notes.txt", shadowOf(message).getContentText().toString());
        assertTrue(shadowOf(message.contentIntent).getSavedIntent().getBooleanExtra("has_news", false));
        assertFalse(shadowOf(chat.contentIntent).getSavedIntent().hasExtra("has_news")); // each keeps its own
        assertEquals(1, AppConfig.getPushMessageCount(app));

        // Tapping the chat notification opens the main screen on that library's chat.
        main = Robolectric.buildActivity(MainViewActivity.class, open).setup();
        // Drains started services until the CompareService request appears, then feeds it to the
        // controller from setup as a second start command with start id 2.
        Intent again = shadowOf(app).getNextStartedService();
        while (!again.getComponent().getClassName().equals(CompareService.class.getName())) {
            again = shadowOf(app).getNextStartedService();
        }
        compare.withIntent(again).startCommand(0, 2);
        ViewPager pager = main.get().findViewById(R.id.main_pager);
        ListView rows = main.get().findViewById(R.id.message_list);
        // Polls until the pager shows page 1 and the message list has rows; the last row must be
        // bob's message and the screen title the library's name.
        Wait.until(() -> pager.getCurrentItem() == 1 && rows.getAdapter() != null && rows.getAdapter().getCount() > 0);
        assertEquals("hi alice", ((TaskData) rows.getAdapter().getItem(rows.getAdapter().getCount() - 1)).getContent());
        assertEquals("Team", main.get().getTitle().toString());
    }
}
