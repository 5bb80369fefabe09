/*
 * Checks that CompareService keeps a returning user's session and library list fresh, against the
 * stub server under Robolectric. The stored helper scans the library rows in CompareStore for a
 * name. Teardown closes the main screen, releases both socket singletons and wipes the app files.
 */
package com.velvovik.cloud.services;

import android.app.Application;
import android.content.Intent;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.fragmentitem.ChatPeer;
import com.velvovik.cloud.socket.ChatSocketManager;
import com.velvovik.cloud.socket.NotifySocketManager;
import com.velvovik.library.AppConfig;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.library.net.CompareStore;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CompareServiceTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    private ActivityController<MainViewActivity> main;

    @After
    public void stop() throws Exception {
        if (main != null) {
            main.pause().stop().destroy();
        }
        ChatSocketManager.release();
        NotifySocketManager.release();
        ChatPeer.wipeAppFiles();
    }

    private static boolean stored(String name) {
        for (MountMemberInfo m : CompareStore.queryMounts(null, null, false)) {
            if (name.equals(m.getOrgName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Job 58, a returning user: the stale session is refreshed, the channels are started, and a library
     * the user joined while the app was in the background is in the store when the app comes back.
     */
    @Test
    public void keepsSessionAndAccountFresh() {
        Application app = RuntimeEnvironment.getApplication();
        int alice = stub.server.createAccount("alice", "alice@example.com", "secret");
        int bob = stub.server.createAccount("bob", "bob@example.com", "secret");
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
        // initAccount must succeed before the token is saved as stale and the server expires every
        // issued token.
        assertTrue(CloudClient.getInstance().initAccount());
        String stale = AppConfig.getToken(app);
        stub.server.expireTokens();

        // Started without first_login, CompareService must still ask for ChatService, and by then
        // the saved token must differ from the stale one.
        Robolectric.buildService(CompareService.class, new Intent()).create().startCommand(0, 1);
        Wait.until(() -> shadowOf(app).peekNextStartedService() != null);
        Intent keepAlive = shadowOf(app).getNextStartedService();
        assertEquals(ChatService.class.getName(), keepAlive.getComponent().getClassName());
        assertNotEquals(stale, AppConfig.getToken(app));
        // Runs ChatService from the recorded intent and waits until the server sees alice on its
        // notify channel, then idles before the library change.
        Robolectric.buildService(ChatService.class, keepAlive).create().startCommand(0, 1);
        Wait.until(() -> stub.server.online(alice, "notify"));
        Wait.idle(40000);

        // Bob creates Team and adds alice while no screen is open. The client must raise the
        // notify-update flag but keep Team out of the store until the main screen is set up, after
        // which Team must appear.
        int team = stub.server.createLibrary("Team", 0, bob);
        stub.server.addMember(team, alice, 2);
        Wait.until(() -> AppConfig.isNotifySystemUpdate(app));
        assertTrue(!stored("Team"));
        main = Robolectric.buildActivity(MainViewActivity.class).setup();
        Wait.until(() -> stored("Team"));
    }
}
