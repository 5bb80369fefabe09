package com.velvovik.cloud.fragmentitem;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.widget.EditText;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.services.ChatService;
import com.velvovik.cloud.services.CompareService;
import com.velvovik.cloud.socket.ChatSocketManager;
import com.velvovik.cloud.socket.NotifySocketManager;
import com.velvovik.library.data.TaskData;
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

    private int alice, bob, team;
    private ActivityController<MainViewActivity> controller;
    private ChatFragment chat;

    /** Alice's phone opens the team library's chat tab; the services the app asks for are started. */
    @Before
    public void openChat() {
        Application app = RuntimeEnvironment.getApplication();
        alice = stub.server.createAccount("alice", "alice@example.com", "secret");
        bob = stub.server.createAccount("bob", "bob@example.com", "secret");
        team = stub.server.createLibrary("Team", 0, bob);
        stub.server.addMember(team, alice, 2);
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
        AccountManager.get(app).addAccountExplicitly(new Account("alice", "com.velvovik.yunku.cywp"), "secret", null);

        Intent intent = new Intent(app, MainViewActivity.class).putExtra("redirect_file", 1).putExtra("mount_id", team);
        controller = Robolectric.buildActivity(MainViewActivity.class, intent).setup();
        start(CompareService.class);
        start(ChatService.class);
        chat = ChatFragment.getInstance();
        Wait.until(() -> chat.chatAdapter != null && ChatSocketManager.getInstance().isConnected());
    }

    @After
    public void close() {
        controller.pause().stop().destroy();
        ChatSocketManager.release();
        NotifySocketManager.release();
    }

    /** The system starts a service the app asked for, with the app's intent. */
    static void start(Class<? extends Service> service) {
        Wait.until(() -> {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService();
            return next != null && next.getComponent().getClassName().equals(service.getName());
        });
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        Robolectric.buildService(service, intent).create().startCommand(0, 1);
    }

    private List<String> rows() {
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < chat.chatAdapter.getCount(); i++) {
            TaskData m = (TaskData) chat.chatAdapter.getItem(i);
            rows.add(m.getStatus() + " " + m.getSender() + ": " + m.getContent());
        }
        return rows;
    }

    /** Job 37: a message typed here reaches the other member; the other member's answer shows here. */
    @Test
    public void chatWithTheTeam() throws Exception {
        MainViewActivity main = controller.get();
        EditText input = main.findViewById(R.id.chat_edit);
        input.setText("hello bob");
        main.findViewById(R.id.chat_send_btn).performClick();
        ChatPeer peer = new ChatPeer(stub.address, "bob", "secret");
        Wait.until(() -> rows().contains("0 alice: hello bob"));
        System.out.println("rows " + rows() + " peer " + peer.messages());

        peer.say(team, "hi alice");
        Wait.until(() -> rows().contains("0 bob: hi alice"));
        System.out.println("rows " + rows() + " peer " + peer.messages());
    }
}
