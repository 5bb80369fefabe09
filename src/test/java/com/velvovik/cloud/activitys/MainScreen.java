package com.velvovik.cloud.activitys;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Intent;
import android.widget.ListView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.services.CompareService;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The state the issue-6 tests start from: an account saved on the phone (signed in once, as the login
 * screen leaves it) and a stub library "Docs" holding a folder and files; the app opened from its launcher.
 */
final class MainScreen {
    int member, personal, team, ent;

    MainScreen(StubServerRule stub) throws Exception {
        member = stub.server.createAccount("alice", "alice@example.com", "secret");
        ent = stub.server.createEnterprise("Acme", member);
        team = stub.server.createLibrary("Docs", ent, member);
        stub.server.putFile(team, "reports/q1.txt", "first quarter".getBytes(), member);
        stub.server.putFile(team, "notes.txt", "hello".getBytes(), member);
        stub.server.putFile(team, "big.bin", new byte[4096], member);
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
    }

    /** Launcher -> StartActivity -> (saved account) the main screen, with its libraries loaded. */
    MainViewActivity open() {
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Robolectric keeps accounts per context: the account goes where StartActivity looks for it.
        AccountManager.get(start).addAccountExplicitly(new Account("alice", "com.velvovik.yunku.cywp"), "secret", null);
        Wait.idle(1000);
        System.out.println("next task " + shadowOf(android.os.Looper.getMainLooper()).getNextScheduledTaskTime() + " peek " + org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        System.out.println("storage " + android.os.Environment.getExternalStorageState() + " dialog " + org.robolectric.shadows.ShadowDialog.getLatestDialog());
        System.out.println("finishing " + start.isFinishing() + " acc " + AccountManager.get(start).getAccountsByType("com.velvovik.yunku.cywp").length + " ctl " + start.findViewById(com.velvovik.yunku.cywp.R.id.start_layout_control).getVisibility());
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainViewActivity.class.getName(), next.getComponent().getClassName());
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class, next).setup().get();
        startService(CompareService.class);
        try {
            Wait.until(() -> list(main).getAdapter() != null && list(main).getAdapter().getCount() > 0);
        } catch (AssertionError e) {
            android.widget.ListView menu = main.findViewById(com.velvovik.yunku.cywp.R.id.sliding_menu_list);
            System.out.println("drawer adapter " + menu.getAdapter() + " count " + (menu.getAdapter() == null ? -1 : menu.getAdapter().getCount()));
            System.out.println("mounts " + com.velvovik.library.net.CompareStore.getMountsByOrg() + " ents " + com.velvovik.library.net.CompareStore.queryEnts(true));
            com.velvovik.cloud.fragmentitem.FileListFragment f = com.velvovik.cloud.fragmentitem.FileListFragment.getInstance();
            System.out.println("flf added " + f.isAdded() + " mount " + f.getMountId() + " path " + f.getCurrentPath() + " title " + main.getTitle() + " list " + list(main) + " adapter " + (list(main) == null ? null : list(main).getAdapter()));
            System.out.println("toast " + org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
            throw e;
        }
        return main;
    }

    /** Plays the system: runs the service the screen asked for. */
    static void startService(Class<? extends Service> type) {
        Intent intent;
        while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            if (intent.getComponent().getClassName().equals(type.getName())) {
                Robolectric.buildService(type, intent).create().startCommand(0, 1);
                return;
            }
        }
        throw new AssertionError(type.getName() + " was not started");
    }

    static ListView list(MainViewActivity main) {
        return main.findViewById(com.velvovik.yunku.cywp.R.id.list);
    }
}
