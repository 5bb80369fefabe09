package com.velvovik.cloud.fragmentitem;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.net.CompareStore;
import com.velvovik.yunku.cywp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class I9DebugTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void debug() throws Exception {
        int alice = stub.server.createAccount("alice", "alice@example.com", "secret");
        stub.server.putFile(1, "notes.txt", "hello".getBytes(), alice);
        int bob = stub.server.createAccount("bob", "bob@example.com", "secret");
        stub.server.putFile(2, "plan.txt", "plan".getBytes(), bob);
        stub.server.addMember(2, alice, 4);
        System.out.println("login " + CloudClient.getInstance().loginWithPasswordSync("alice", "secret"));
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("alice", "com.velvovik.yunku.cywp"), "secret", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainViewActivity.class)
                .putExtra("redirect_file", 0).putExtra("mount_id", 2);
        MainViewActivity main = Robolectric.buildActivity(MainViewActivity.class, intent).setup().get();
        Intent service = org.robolectric.Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        System.out.println("service " + service);
        Robolectric.buildService(com.velvovik.cloud.services.CompareService.class, service).create().startCommand(0, 1);
        for (int t = 0; t < 12; t++) {
            Wait.idle(500);
            Thread.sleep(200);
            ListView list = main.findViewById(R.id.list);
            ListAdapter a = list.getAdapter();
            System.out.println(t + " adapter " + a + " count " + (a == null ? -1 : a.getCount()) + " mounts " + CompareStore.queryMounts(null, null, true).size());
            if (a != null) for (int i = 0; i < a.getCount(); i++) System.out.println("  " + ((com.velvovik.library.data.FileInfo) a.getItem(i)).getFilename());
        }
    }
}
