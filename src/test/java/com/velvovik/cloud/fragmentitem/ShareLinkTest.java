/*
 * Drives the share flow of a file row on the main screen under Robolectric against the stub
 * server. openLibrary signs alice in and opens a library, and openLinkSettings walks the row's
 * drop-down and share grid to the LinkSettingActivity that the chosen item starts. Each confirm
 * then hands the link the server made to the clipboard or to an outgoing intent. The controller
 * field is shared with the @After method, which closes the main screen once a test has opened it.
 * Robolectric records started activities instead of running them, so the helpers read them back
 * from the activity's shadow and build them by hand.
 */
package com.velvovik.cloud.fragmentitem;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.activitys.LinkSettingActivity;
import com.velvovik.cloud.activitys.MainViewActivity;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.cloud.services.CompareService;
import com.velvovik.library.IdRes;
import com.velvovik.library.data.FileInfo;
import com.velvovik.yunku.cywp.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import static com.velvovik.cloud.Views.find;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 32: a file row's share action, the link settings, and where the link the server made goes. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /**
     * Set by openLibrary; it stays null when a test fails before the main screen is opened, which
     * closeMainScreen checks for.
     */
    private ActivityController<MainViewActivity> controller;

    @After
    public void closeMainScreen() {
        if (controller != null) {
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void shareLinkByClipboardSmsAndWeChat() throws Exception {
        int alice = stub.server.createAccount("alice", "alice@example.com", "secret"); // her library: 1
        stub.server.putFile(1, "notes.txt", "hello".getBytes(), alice);
        MainViewActivity main = openLibrary(1, "notes.txt");

        // Copy link, valid 7 days, with a password typed in the password dialog.
        LinkSettingActivity settings = openLinkSettings(main, "notes.txt", 0);
        // Picks row 4 of the expiry dialog, then sets a date long past in the expiration picker;
        // confirming that date must show the warning toast.
        settings.findViewById(R.id.link_setting_expiry_rl).performClick();
        pick(4);
        settings.findViewById(R.id.link_setting_expiration_ll).performClick();
        AlertDialog picker = (AlertDialog) ShadowDialog.getLatestDialog();
        find(picker.getWindow().getDecorView(), DatePicker.class).updateDate(2000, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Wait.idle(10);
        assertEquals(settings.getString(R.string.link_calendar_dialog_warning_toast), ShadowToast.getTextOfLatestToast());
        settings.findViewById(R.id.link_setting_expiry_rl).performClick();
        pick(2);
        assertEquals("7 days", text(settings, R.id.link_setting_expiry_tv));
        settings.findViewById(R.id.link_setting_access_rl).performClick();
        pick(1);
        settings.findViewById(R.id.link_setting_password_ll).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.link_password_et);
        View ok = dialog.findViewById(IdRes.alert_dialog_ok);
        // OK stays disabled while the typed password holds a space, as "pw 1" does, and is enabled
        // for "pw1"; clicking it writes the password into the settings screen.
        input.setText("pw 1");
        assertFalse(ok.isEnabled());
        input.setText("pw1");
        assertTrue(ok.isEnabled());
        ok.performClick();
        assertEquals("pw1", text(settings, R.id.link_setting_password_tv));
        // Download off unlocks preview, but a link keeps at least one of the two.
        settings.findViewById(R.id.link_setting_download_switch).performClick();
        // Download is already off, so clicking preview tries to switch off the last remaining
        // right; preview must stay checked and the toast must say why.
        settings.findViewById(R.id.link_setting_preview_switch).performClick();
        assertTrue(((android.widget.CompoundButton) settings.findViewById(R.id.link_setting_preview_switch)).isChecked());
        assertEquals(settings.getString(R.string.tip_link_needs_a_right), ShadowToast.getTextOfLatestToast());
        // Confirm finishes the settings screen, and the link then lands on the main screen's
        // clipboard; the clipboard is polled because the link has to come back from the server
        // first.
        settings.findViewById(R.id.link_setting_confirm_btn).performClick();
        assertTrue(settings.isFinishing());
        ClipboardManager clipboard = (ClipboardManager) main.getSystemService(Context.CLIPBOARD_SERVICE);
        Wait.until(clipboard::hasPrimaryClip);
        String link = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertEquals(main.getString(R.string.tip_link_copyed), ShadowToast.getTextOfLatestToast());
        // Fetching the link without a password gets the stub's password page; adding ?password=pw1
        // gets the file page, which names notes.txt.
        assertTrue(get(link).contains("Password required"));
        assertTrue(get(link + "?password=pw1").contains("notes.txt"));

        // SMS: the link is the message body.
        settings = openLinkSettings(main, "notes.txt", 1);
        settings.findViewById(R.id.link_setting_confirm_btn).performClick();
        Intent sms = nextStarted(main);
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // Trimmed so that whitespace around the body cannot break the startsWith check against the
        // stub server's /link/ URL; the same link must then open the file page.
        String smsLink = sms.getStringExtra("sms_body").trim();
        assertTrue(smsLink.startsWith("http://" + stub.address + "/link/"));
        assertTrue(get(smsLink).contains("notes.txt"));

        // E-mail: an HTML body with the link, the subject names the sender and the file.
        settings = openLinkSettings(main, "notes.txt", 2);
        settings.findViewById(R.id.link_setting_confirm_btn).performClick();
        // The started intent wraps the mail intent in its EXTRA_INTENT extra, so type, subject and
        // body are read from that inner intent.
        Intent mail = nextStarted(main).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text/html", mail.getType());
        assertTrue(mail.getStringExtra(Intent.EXTRA_SUBJECT).endsWith("shared notes.txt with you"));
        assertTrue(mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString().contains("/link/"));

        // WeChat friends: no WeChat app here, so the share chooser gets the title and the link.
        settings = openLinkSettings(main, "notes.txt", 3);
        settings.findViewById(R.id.link_setting_confirm_btn).performClick();
        // Item 3 also arrives as a wrapper intent; the inner intent carries the share title as its
        // subject and the link in its text.
        Intent chooser = nextStarted(main);
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(main.getString(R.string.share_a_file_to_wx), send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("/link/"));

    }

    /** Bob's personal library, where alice may not share: the app asks to pay for sharing. */
    @Test
    public void personalLibraryShareAsksForPayment() throws Exception {
        int bob = stub.server.createAccount("bob", "bob@example.com", "secret");        // his library: 1
        int alice = stub.server.createAccount("alice", "alice@example.com", "secret");
        stub.server.putFile(1, "plan.txt", "plan".getBytes(), bob);
        stub.server.addMember(1, alice, 4); // viewer: no share right
        MainViewActivity main = openLibrary(1, "plan.txt");
        // Share is clicked without opening the drop-down first; the app must answer with the
        // payment toast and start no activity.
        row(main, "plan.txt").findViewById(R.id.file_item_drop_down_control_share).performClick();
        assertEquals(main.getString(R.string.need_pay_for_sharing_function), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    /** The app with a saved account, opened on the given library's files. */
    private MainViewActivity openLibrary(int mountId, String file) {
        // Signs alice in on the client and saves the same account in AccountManager, then builds
        // the main screen with mount_id set so it opens on that library.
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
        AccountManager.get(RuntimeEnvironment.getApplication())
                .addAccountExplicitly(new Account("alice", "com.velvovik.yunku.cywp"), "secret", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainViewActivity.class)
                .putExtra("redirect_file", 0).putExtra("mount_id", mountId);
        controller = Robolectric.buildActivity(MainViewActivity.class, intent).setup();
        // The file list starts CompareService, which reads the account's libraries.
        ChatFragmentTest.start(CompareService.class);
        // Polls until the row for the file is in the list adapter, so callers can click it as soon
        // as this returns.
        Wait.until(() -> row(controller.get(), file) != null);
        return controller.get();
    }

    /** Row drop-down, "share", then the share grid's item: the link settings screen it opens. */
    private static LinkSettingActivity openLinkSettings(MainViewActivity main, String name, int item) {
        View row = row(main, name);
        row.findViewById(R.id.file_item_dropdown_btn).performClick();
        row.findViewById(R.id.file_item_drop_down_control_share).performClick();
        GridView grid = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), GridView.class);
        // Clicks the grid item at the given position; the started intent must carry shareAction
        // equal to item + 1, so grid item 0 (copy link) gives 1 and item 3 gives 4.
        grid.performItemClick(grid.getAdapter().getView(item, null, grid), item, item);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(item + 1, intent.getIntExtra("shareAction", 0));
        // Robolectric only records the started intent, so the settings screen is built and set up
        // from it here.
        return Robolectric.buildActivity(LinkSettingActivity.class, intent).setup().get();
    }

    /**
     * Scans the adapter for the FileInfo with a matching name and returns a new view for it, made
     * by getView with no view to reuse. It returns null while the adapter is unset or the file is
     * absent, which lets Wait.until poll on it.
     */
    private static View row(MainViewActivity main, String name) {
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

    /** Picks a row of the list dialog shown last. */
    private static void pick(int position) {
        // Clicks the given row of the first ListView inside the latest dialog through
        // performItemClick, so the list's item listener runs.
        AbsListView list = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Peeks first so that polling consumes nothing; the get then takes the intent off the recorded
     * queue, so each call returns the next started activity.
     */
    private static Intent nextStarted(Activity activity) {
        Wait.until(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Opens the URL, reads the whole response and decodes it as UTF-8; try-with-resources closes
     * the stream even when reading throws.
     */
    private static String get(String url) throws Exception {
        try (InputStream in = new URL(url).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
