package com.velvovik.cloud.activitys;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.services.CompareService;
import com.velvovik.library.data.FileInfo;
import com.velvovik.yunku.cywp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import static com.velvovik.cloud.Views.find;
import static org.robolectric.Shadows.shadowOf;

/**
 * The state the issue-8 tests start from: a stub library "Docs" of alice's team holding the given
 * files, and the app (account saved) opened on that library's file list.
 */
final class FileListScreen {
    final StubServerRule stub;
    final int member;
    final int team;
    ActivityController<MainViewActivity> controller;
    MainViewActivity main;

    FileListScreen(StubServerRule stub) {
        this.stub = stub;
        member = stub.server.createAccount("alice", "alice@example.com", "secret");
        team = stub.server.createLibrary("Docs", stub.server.createEnterprise("Acme", member), member);
    }

    FileListScreen put(String path, byte[] data) throws Exception {
        stub.server.putFile(team, path, data, member);
        return this;
    }

    /** Opens the main screen on the library and waits until the row of name shows. */
    MainViewActivity open(String name) {
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("alice", "com.velvovik.yunku.cywp"), "secret", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainViewActivity.class)
                .putExtra("redirect_file", 0).putExtra("mount_id", team);
        controller = Robolectric.buildActivity(MainViewActivity.class, intent).setup();
        main = controller.get();
        // The file list starts CompareService, which reads the account's libraries.
        MainScreen.startService(CompareService.class);
        Wait.until(() -> row(name) != null);
        return main;
    }

    /** Ends the main screen, so its fragments (held statically) are let go before the next test. */
    void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    View row(String name) {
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

    /** A tap on the row of name. */
    void tap(String name) {
        row(name).findViewById(R.id.file_item_rl).performClick();
    }

    /** The next activity the main screen starts, once it does. */
    Intent nextStarted() {
        Wait.until(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    byte[] read(String path) {
        try {
            return stub.server.readFile(team, path);
        } catch (Exception e) {
            return null;
        }
    }
}
