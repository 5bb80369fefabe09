package com.velvovik.cloud.activitys;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.support.v7.view.menu.ActionMenuItemView;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.fragmentitem.ChatFragment;
import com.velvovik.cloud.fragmentitem.FileListFragment;
import com.velvovik.cloud.fragmentitem.MemberListFragment;
import com.velvovik.cloud.services.CompareService;
import com.velvovik.library.IdRes;
import com.velvovik.library.data.FileInfo;
import com.velvovik.library.data.MountMemberInfo;
import com.velvovik.yunku.cywp.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The state the issue-6 tests start from: an account saved on the phone (signed in once, as the login
 * screen leaves it), a personal library and an enterprise library "Docs" holding a folder and files;
 * the app opened from its launcher. Helpers drive the main screen as a user does.
 */
final class MainScreen {
    final StubServerRule stub;
    final int member, ent, team;
    MainViewActivity main;
    private ActivityController<MainViewActivity> controller;
    /** The screen opened last: a test class that does not close it gets it closed by the next open(). */
    private static MainScreen opened;

    MainScreen(StubServerRule stub) throws Exception {
        this.stub = stub;
        member = stub.server.createAccount("alice", "alice@example.com", "secret");
        ent = stub.server.createEnterprise("Acme", member);
        team = stub.server.createLibrary("Docs", ent, member);
        stub.server.putFile(team, "reports/q1.txt", "first quarter".getBytes(), member);
        stub.server.putFile(team, "notes.txt", "hello".getBytes(), member);
        stub.server.putFile(team, "big.bin", new byte[4096], member);
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
    }

    /** Launcher -> StartActivity -> (saved account) the main screen, with the drawer filled. */
    MainViewActivity open() {
        if (opened != null && !opened.main.isDestroyed()) {
            forgetScreen();
        }
        opened = this;
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Robolectric keeps accounts per context: the account goes where StartActivity looks for it.
        AccountManager.get(start).addAccountExplicitly(new Account("alice", "com.velvovik.yunku.cywp"), "secret", null);
        Wait.idle(1000);
        Intent next = shadowOf(start).getNextStartedActivity();
        assertEquals(MainViewActivity.class.getName(), next.getComponent().getClassName());
        controller = Robolectric.buildActivity(MainViewActivity.class, next).setup();
        main = controller.get();
        startService(CompareService.class);
        Wait.until(() -> drawer().getAdapter() != null && list().getAdapter() != null);
        return main;
    }

    /**
     * Ends the screen as the system would, so the next test (same JVM, same statics) starts afresh:
     * the fragments' singletons are cleared when they detach.
     */
    void close() {
        if (controller != null && !main.isDestroyed()) {
            controller.pause().stop().destroy();
        }
    }

    /**
     * A test that left its screen open (it can't be ended from a later test's environment): the
     * singletons it left behind are dropped, as its fragments' onDetach would have done.
     */
    private static void forgetScreen() {
        try {
            for (Class<?> type : new Class<?>[]{MainViewActivity.class, FileListFragment.class,
                    ChatFragment.class, MemberListFragment.class}) {
                Field instance = type.getDeclaredField("instance");
                instance.setAccessible(true);
                instance.set(null, null);
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Hands the running screen an intent, as startActivity does for this singleTask activity. */
    void deliver(Intent intent) {
        controller.newIntent(intent);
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

    /**
     * Robolectric draws no frames, so the drawer's slide (ViewDragHelper, stepped in computeScroll
     * on each frame) is stepped here, frame by frame, until it rests.
     */
    void settleDrawer() {
        View layout = main.findViewById(R.id.drawer_layout);
        for (int i = 0; i < 100; i++) {
            layout.computeScroll();
            Wait.idle(16);
        }
    }

    ListView drawer() {
        return main.findViewById(R.id.sliding_menu_list);
    }

    ListView list() {
        return main.findViewById(R.id.list);
    }

    /** The library names the drawer lists. */
    List<String> libraries() {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = drawer().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) instanceof MountMemberInfo) {
                names.add(((MountMemberInfo) adapter.getItem(i)).getOrgName());
            }
        }
        return names;
    }

    /** Taps a library in the drawer; returns once its files are listed from the server. */
    void pick(String library) {
        ListAdapter adapter = drawer().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            if (item instanceof MountMemberInfo && ((MountMemberInfo) item).getOrgName().equals(library)) {
                drawer().performItemClick(null, i, adapter.getItemId(i));
                settleDrawer();
                int mountId = ((MountMemberInfo) item).getMountId();
                Wait.until(() -> FileListFragment.getInstance().getMountId() == mountId && loaded());
                return;
            }
        }
        throw new AssertionError("no library " + library);
    }

    /** The list holds the server's answer for the current folder. */
    boolean loaded() {
        TextView empty = main.findViewById(R.id.empty);
        return empty.getText().toString().equals(main.getString(R.string.empty_folder));
    }

    /** Waits for the next server listing (after an action that reloads the list). */
    void reloaded() {
        ((TextView) main.findViewById(R.id.empty)).setText("");
        Wait.until(this::loaded);
    }

    /** The names of the rows shown, in order (the "up" row left out). */
    List<String> rows() {
        List<String> names = new ArrayList<>();
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
            FileInfo file = (FileInfo) adapter.getItem(i);
            if (!file.isBackItem()) {
                names.add(file.getFilename());
            }
        }
        return names;
    }

    FileInfo file(String name) {
        ListAdapter adapter = list().getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            FileInfo file = (FileInfo) adapter.getItem(i);
            if (!file.isBackItem() && file.getFilename().equals(name)) {
                return file;
            }
        }
        throw new AssertionError("no row " + name + " in " + rows());
    }

    /** The row view of a name (or of the "up" row for null), as laid out in the list. */
    View row(String name) {
        Wait.idle(100);
        ListView list = list();
        for (int i = 0; i < list.getChildCount(); i++) {
            View child = list.getChildAt(i);
            FileInfo file = (FileInfo) list.getAdapter().getItem(list.getFirstVisiblePosition() + i);
            if (name == null ? file.isBackItem() : !file.isBackItem() && file.getFilename().equals(name)) {
                return child;
            }
        }
        throw new AssertionError("no row view " + name + " in " + rows());
    }

    /** Taps a row (a folder opens, the "up" row for null goes up). */
    void tap(String name) {
        row(name).findViewById(name == null ? R.id.file_list_return : R.id.file_item_rl).performClick();
    }

    /** Opens a row's drop-down and taps one of its buttons (discuss, share, delete, more). */
    void dropDown(String name, int buttonId) {
        View row = row(name);
        row.findViewById(R.id.file_item_dropdown_btn).performClick();
        Wait.idle(500);
        row.findViewById(buttonId).performClick();
        Wait.idle(100);
    }

    /** Taps the visible view with this text in the top-most window that has one (popup menus, grids). */
    static void tapText(String text) {
        Wait.idle(100);
        List<View> roots = windows();
        for (int i = roots.size() - 1; i >= 0; i--) {
            View found = find(roots.get(i), text);
            if (found != null) {
                click(found);
                Wait.idle(500);
                return;
            }
        }
        throw new AssertionError("nothing shows " + text);
    }

    /** A row of a list or grid is clicked through its AdapterView, anything else directly. */
    private static void click(View view) {
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return;
            }
        }
        view.performClick();
    }

    /** Taps an item of the edit mode's bar (shown as a button there), by menu id. */
    void tapMenu(int id) {
        Wait.idle(100);
        View item = findMenu(main.getWindow().getDecorView(), id);
        if (item == null) {
            throw new AssertionError("no menu button " + id);
        }
        item.performClick();
        Wait.idle(100);
    }

    private static View findMenu(View view, int id) {
        if (view instanceof ActionMenuItemView && view.isShown() && ((ActionMenuItemView) view).getItemData().getItemId() == id) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = findMenu(((ViewGroup) view).getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @SuppressWarnings("unchecked")
    private static List<View> windows() {
        try {
            Class<?> global = Class.forName("android.view.WindowManagerGlobal");
            Object instance = global.getMethod("getInstance").invoke(null);
            return new ArrayList<>((List<View>) global.getMethod("getWindowViews").invoke(instance));
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    private static View find(View view, String text) {
        if (view.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Types into the latest dialog's edit field. */
    static Dialog type(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.dialog_edit)).setText(text);
        return dialog;
    }

    static void ok(Dialog dialog) {
        dialog.findViewById(IdRes.alert_dialog_ok).performClick();
    }
}
