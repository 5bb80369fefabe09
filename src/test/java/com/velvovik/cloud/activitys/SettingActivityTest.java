/*
 * One Robolectric test that walks from the user center into settings. It logs in a stub account
 * and loads its account info, then writes a 3000-byte file into the file cache so the shown cache
 * size has a known value. It checks the shown state, flips the push and sound switches, clears the
 * cache through its confirm dialog and opens feedback. The expected texts are built with the same
 * DensityUtil and string resources the screen uses, so the checks follow those values.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.IdRes;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.yunku.cywp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** Job 51: push and sound switches are stored, the cache size is shown and cleared, feedback opens a mail chooser. */
    @Test
    public void changeSettings() throws Exception {
        stub.server.createAccount("alice", "alice@example.com", "secret");
        // Login and account info come first, since the feedback subject checked at the end
        // includes the account's e-mail.
        CloudClient.getInstance().loginWithPasswordSync("alice", "secret");
        CloudClient.getInstance().getAccountInfo(RuntimeEnvironment.getApplication());
        UserCenterActivity profile = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        File cached = new File(AppConfig.getFileCacheDir(), "0123abcd");
        // 3000 bytes gives the cache a size the expected text is formatted from with
        // DensityUtil.formatSize.
        Files.write(cached.toPath(), new byte[3000]);
        profile.findViewById(R.id.setting_sys_setting_ll).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class, next).setup().get();

        TextView size = settings.findViewById(R.id.setting_cache_size_tv);
        assertEquals(DensityUtil.formatSize(settings, 3000), size.getText().toString());
        assertEquals(settings.getString(R.string.closed),
                ((TextView) settings.findViewById(R.id.setting_lock_status)).getText().toString());

        settings.findViewById(R.id.setting_access_push_switch_btn).performClick();
        settings.findViewById(R.id.setting_access_push_sound_btn).performClick();
        // One click on each switch turns it off, so both start on.
        assertFalse(AppConfig.isAccessPushMessage(settings));
        assertFalse(AppConfig.isRingtone(settings));

        settings.findViewById(R.id.setting_clear_cache_ll).performClick();
        // Clearing goes through a confirm dialog; its OK button is what deletes the cache.
        ShadowDialog.getLatestDialog().findViewById(IdRes.alert_dialog_ok).performClick();
        assertFalse(cached.exists());
        // The size text is refreshed to the formatted value for 0 right after clearing.
        assertEquals(DensityUtil.formatSize(settings, 0), size.getText().toString());
        assertEquals(String.format(settings.getString(R.string.action_succuss), settings.getString(R.string.clear_cache)),
                ShadowToast.getTextOfLatestToast());

        settings.findViewById(R.id.setting_feedback_ll).performClick();
        Intent chooser = shadowOf(settings).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto", mail.getData().getScheme());
        // The subject format is filled with the account e-mail and the literal "1.0".
        assertEquals(String.format(settings.getString(R.string.format_advise_email_title), "alice@example.com", "1.0"),
                mail.getStringExtra(Intent.EXTRA_SUBJECT));
    }
}
