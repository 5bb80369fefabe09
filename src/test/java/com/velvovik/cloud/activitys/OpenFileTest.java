package com.velvovik.cloud.activitys;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.data.FileInfo;
import com.velvovik.yunku.cywp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class OpenFileTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** Job 18: a tap on a file downloads it into the cache, then opens its copy in another app. */
    @Test
    public void openDownloadsThenViews() throws Exception {
        MainViewActivity main = openLibrary().get();
        row(main, "notes.txt").findViewById(R.id.file_item_rl).performClick();
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        Intent view = shadowOf(main).getNextStartedActivity();
        System.out.println(view);
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertArrayEquals("hello".getBytes(), Files.readAllBytes(new File(view.getData().getPath()).toPath()));
    }

    int member, team;

    /** A stub library "Docs" with a few files, and the app (account saved) opened on it. */
    ActivityController<MainViewActivity> openLibrary() throws Exception {
        member = stub.server.createAccount("alice", "alice@example.com", "secret");
        team = stub.server.createLibrary("Docs", stub.server.createEnterprise("Acme", member), member);
        stub.server.putFile(team, "notes.txt", "hello".getBytes(), member);
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("alice", "com.velvovik.yunku.cywp"), "secret", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainViewActivity.class)
                .putExtra("redirect_file", 0).putExtra("mount_id", team);
        ActivityController<MainViewActivity> controller = Robolectric.buildActivity(MainViewActivity.class, intent).setup();
        Wait.until(() -> row(controller.get(), "notes.txt") != null);
        return controller;
    }

    static View row(MainViewActivity main, String name) {
        ListView list = main.findViewById(R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof FileInfo && name.equals(((FileInfo) item).getFilename())) {
                return adapter.getView(i, null, list);
            }
        }
        return null;
    }
}
