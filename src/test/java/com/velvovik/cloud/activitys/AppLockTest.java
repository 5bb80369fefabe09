/*
 * Drives the app lock screens: turning a four-digit number lock or a drawn pattern lock on,
 * changing it and turning it off through settings, and switching between the two. It also covers
 * unlocking at start or on return, with a countdown of misses and a logout after five. Lock state
 * lives in AppConfig and SystemPrefs preferences, which tests set directly or check after the
 * screens act. Robolectric only records started activities and never delivers results between
 * them, so next and nextPattern build each recorded intent into the next screen, and results are
 * passed back with receiveResult. The helpers type and draw stand in for typing digits and drawing
 * on the grid.
 */
package com.velvovik.cloud.activitys;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import bratania.android.lockpattern.settings.SystemPrefs;
import bratania.android.lockpattern.widget.LockPatternUtils;
import bratania.android.lockpattern.widget.LockPatternView;

import com.velvovik.cloud.Wait;
import com.velvovik.library.AppConfig;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.yunku.cywp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class AppLockTest {
    /**
     * These are the four single-digit fields, in the order a code's characters fill them.
     */
    private static final int[] DIGITS = {R.id.pwd_et1, R.id.pwd_et2, R.id.pwd_et3, R.id.pwd_et4};

    /** Types a code digit by digit, as the fields move the focus on. */
    static void type(View root, String code) {
        // The code must be at least four characters long, or substring throws; each field gets one
        // character, in DIGITS order.
        for (int i = 0; i < 4; i++) {
            ((EditText) root.findViewById(DIGITS[i])).setText(code.substring(i, i + 1));
        }
    }

    /** Draws through the cells (row * 3 + column) with one finger. */
    static void draw(LockPatternActivity activity, int... cells) {
        LockPatternView view = activity.findViewById(R.id.alp_42447968_view_lock_pattern);
        long t = SystemClock.uptimeMillis();
        float x = 0, y = 0;
        for (int i = 0; i < cells.length; i++) {
            // A cell index maps to the centre of its grid square: for cell 5 the column is 5 % 3 =
            // 2 and the row is 5 / 3 = 1, so x = 2.5 * width / 3 and y = 1.5 * height / 3, the
            // middle of the right edge.
            x = (cells[i] % 3 + 0.5f) * view.getWidth() / 3;
            y = (cells[i] / 3 + 0.5f) * view.getHeight() / 3;
            // The first point is a finger-down and every later one a move, all stamped with the
            // same time t.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // Lifting the finger at the last point ends the drawing, which is when the pattern view
        // judges it.
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
    }

    /**
     * This builds the same Cell(row, column) list a drawing of these cells would give and hashes
     * it with LockPatternUtils, so a test can store a pattern in SystemPrefs without drawing it.
     */
    static char[] sha1(int... cells) {
        ArrayList<LockPatternView.Cell> pattern = new ArrayList<>();
        for (int cell : cells) {
            pattern.add(new LockPatternView.Cell(cell / 3, cell % 3));
        }
        return LockPatternUtils.patternToSha1(pattern).toCharArray();
    }

    static String info(LockPatternActivity activity) {
        return ((TextView) activity.findViewById(R.id.alp_42447968_textview_info)).getText().toString();
    }

    /**
     * Asserts the recorded intent targets the expected class, then builds and sets up that screen;
     * a missing intent fails with a NullPointerException.
     */
    static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Request codes as the tests use them: 1 to create a pattern, 2 to confirm turning it off, 3
     * to compare before a change, 4 to create after a check.
     */
    static LockPatternActivity nextPattern(Activity from, int requestCode) {
        ShadowActivity.IntentForResult started = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        return Robolectric.buildActivity(LockPatternActivity.class, started.intent).setup().get();
    }

    /** An activity of a signed-in account (accounts are kept per context here) comes to the front. */
    static <T extends Activity> ActivityController<T> resumeSignedIn(Class<T> type) {
        // The lifecycle is split so the account exists after create but before start and resume
        // run.
        ActivityController<T> controller = Robolectric.buildActivity(type).create();
        AccountManager.get(controller.get()).addAccountExplicitly(new Account("alice", "com.velvovik.yunku.cywp"), "secret", null);
        return controller.start().postCreate(null).resume().visible();
    }

    /** Job 52, number lock: settings -> lock type -> number lock on (two codes that differ are refused), then off. */
    @Test
    public void numberLockOnAndOff() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_lock_ll).performClick();
        LockModeActivity mode = next(settings, LockModeActivity.class);
        mode.findViewById(R.id.rl_lock_type_number).performClick();
        LockSettingActivity lock = next(mode, LockSettingActivity.class);
        // The first row of the lock settings list holds the on/off switch.
        View row = ((ListView) lock.findViewById(R.id.list)).getChildAt(0);

        row.findViewById(R.id.switch_btn).performClick();
        // The code dialog's decor view is the root that type searches for the digit fields.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(dialog, "1234");
        // The second entry differs, so it is refused with a toast; the test then expects a
        // matching repeat of the first code to be accepted.
        type(dialog, "1235");
        assertEquals(lock.getString(R.string.tip_passwords_different), ShadowToast.getTextOfLatestToast());
        type(dialog, "1234");
        // The code is stored as its DensityUtil digest, not as the digits.
        assertEquals(DensityUtil.digest("1234"), AppConfig.getNumberPassword(lock));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // A new settings screen reads the stored lock and names the number lock as the one in use.
        SettingActivity shown = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(shown.getString(R.string.lock_mode_number_title),
                ((TextView) shown.findViewById(R.id.setting_lock_status)).getText().toString());

        // With the lock on, settings offer turning it off (the lock sheet's off row -> number lock settings).
        shown.findViewById(R.id.setting_lock_ll).performClick();
        // With a lock on, the lock row opens LockSelectActivity instead of LockModeActivity.
        LockSelectActivity select = next(shown, LockSelectActivity.class);
        select.findViewById(R.id.rl_lock_type_off).performClick();
        row = ((ListView) next(select, LockSettingActivity.class).findViewById(R.id.list)).getChildAt(0);
        row.findViewById(R.id.switch_btn).performClick();
        dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        type(dialog, "4321");
        // Turning the lock off needs the current code; a wrong one is refused with a toast.
        assertEquals(lock.getString(R.string.tip_inccorect_password), ShadowToast.getTextOfLatestToast());
        type(dialog, "1234");
        assertFalse(AppConfig.hasNumberPassword(lock));
    }

    /** Job 52, pattern lock: on (a too short pattern and a differing repeat are refused), change it, then off. */
    @Test
    public void patternLockOnChangeAndOff() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.findViewById(R.id.setting_lock_ll).performClick();
        LockModeActivity mode = next(settings, LockModeActivity.class);
        mode.findViewById(R.id.rl_lock_type_pattern).performClick();
        LockPatternSettingActivity lock = next(mode, LockPatternSettingActivity.class);
        // The switch starts the pattern creator for a result with request code 1.
        lock.findViewById(R.id.setting_access_lockpattern_switch_btn).performClick();

        LockPatternActivity create = nextPattern(lock, 1);
        draw(create, 0, 1, 2);
        // Three cells are refused, with a message asking for at least 4.
        assertEquals(create.getString(R.string.alp_42447968_msg_connect_x_dots, 4), info(create));
        draw(create, 0, 1, 2, 5);
        // The view reports its verdict on the main looper, so the message is polled rather than
        // read at once.
        Wait.until(() -> info(create).equals(create.getString(R.string.alp_42447968_msg_pattern_recorded)));
        create.findViewById(R.id.alp_42447968_button_confirm).performClick();
        // The confirming redraw differs from the first pattern, so it fails, and the next matching
        // redraw is accepted.
        draw(create, 0, 3, 6, 7);
        Wait.until(() -> info(create).equals(create.getString(R.string.msg_redraw_pattern_to_confirm_failed)));
        draw(create, 0, 1, 2, 5);
        Wait.until(() -> info(create).equals(create.getString(R.string.alp_42447968_msg_your_new_unlock_pattern)));
        create.findViewById(R.id.alp_42447968_button_confirm).performClick();
        assertTrue(create.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
        assertTrue(AppConfig.isLockPattern(lock));
        assertTrue(SystemPrefs.getPattern(lock) != null);
        // The result is handed to the settings screen by hand, after which the change row becomes
        // enabled.
        shadowOf(lock).receiveResult(create.getIntent(), Activity.RESULT_OK, shadowOf(create).getResultIntent());
        assertTrue(lock.findViewById(R.id.rl_lock_pattern_change).isEnabled());

        // Settings now offer the lock types with the pattern in use: the pattern row redraws it.
        SettingActivity shown = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertEquals(shown.getString(R.string.lock_mode_pattern_title),
                ((TextView) shown.findViewById(R.id.setting_lock_status)).getText().toString());
        shown.findViewById(R.id.setting_lock_ll).performClick();
        LockSelectActivity select = next(shown, LockSelectActivity.class);
        select.findViewById(R.id.rl_lock_type_pattern).performClick();
        // Changing a pattern first compares the current one (request 3); after that result, a
        // creator starts with request 4.
        LockPatternActivity compare = nextPattern(select, 3);
        draw(compare, 0, 1, 2, 5);
        Wait.until(compare::isFinishing);
        shadowOf(select).receiveResult(compare.getIntent(), Activity.RESULT_OK, shadowOf(compare).getResultIntent());
        LockPatternActivity change = nextPattern(select, 4);
        assertEquals(LockPatternActivity.ACTION_CREATE_PATTERN, change.getIntent().getAction());

        // The off row leads back to pattern settings; turning it off asks for the pattern with
        // request 2, and whatever result code comes back is forwarded.
        select.findViewById(R.id.rl_lock_type_off).performClick();
        lock = next(select, LockPatternSettingActivity.class);
        lock.findViewById(R.id.setting_access_lockpattern_switch_btn).performClick();
        LockPatternActivity off = nextPattern(lock, 2);
        draw(off, 0, 1, 2, 5);
        Wait.until(off::isFinishing);
        shadowOf(lock).receiveResult(off.getIntent(), shadowOf(off).getResultCode(), shadowOf(off).getResultIntent());
        assertFalse(AppConfig.isLockPattern(lock));
    }

    /** Job 52, switching the lock type: pattern -> number (after the pattern), number -> pattern (after the code). */
    @Test
    public void switchLockType() {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        // The pattern lock is set straight in the preferences rather than through the screens.
        AppConfig.setLockPattern(settings, true);
        SystemPrefs.setPattern(settings, sha1(0, 1, 2, 5));
        settings.findViewById(R.id.setting_lock_ll).performClick();
        LockSelectActivity select = next(settings, LockSelectActivity.class);
        select.findViewById(R.id.rl_lock_type_number).performClick();
        Intent compare = shadowOf(select).getNextStartedActivity();
        // The switch to a number lock starts the pattern check as a plain start, flagged
        // pattern_to_number, not for a result.
        assertTrue(compare.getBooleanExtra("pattern_to_number", false));
        LockPatternActivity pattern = Robolectric.buildActivity(LockPatternActivity.class, compare).setup().get();
        draw(pattern, 0, 1, 2, 5);
        Wait.until(pattern::isFinishing);
        // Once the pattern matches, the check screen opens LockNumberActivity, where the new code
        // is typed twice.
        LockNumberActivity number = next(pattern, LockNumberActivity.class);
        type(number.getWindow().getDecorView(), "9753");
        type(number.getWindow().getDecorView(), "9753");
        assertEquals(DensityUtil.digest("9753"), AppConfig.getNumberPassword(number));
        assertFalse(AppConfig.isLockPattern(number));

        // The first settings screen is still alive, so its lock row is used again.
        settings.findViewById(R.id.setting_lock_ll).performClick();
        select = next(settings, LockSelectActivity.class);
        select.findViewById(R.id.rl_lock_type_pattern).performClick();
        LockNumberActivity check = next(select, LockNumberActivity.class);
        type(check.getWindow().getDecorView(), "1111");
        // A wrong code during the switch leaves four tries, as the toast shows.
        assertEquals(String.format(check.getString(R.string.format_incorrect_password), "4"), ShadowToast.getTextOfLatestToast());
        type(check.getWindow().getDecorView(), "9753");
        // The right code starts the pattern creator with request 4.
        LockPatternActivity create = nextPattern(check, 4);
        draw(create, 3, 4, 5, 8);
        Wait.until(() -> info(create).equals(create.getString(R.string.alp_42447968_msg_pattern_recorded)));
        create.findViewById(R.id.alp_42447968_button_confirm).performClick();
        draw(create, 3, 4, 5, 8);
        // The confirm button is enabled once the repeat matches; pressing it stores the pattern.
        Wait.until(() -> create.findViewById(R.id.alp_42447968_button_confirm).isEnabled());
        create.findViewById(R.id.alp_42447968_button_confirm).performClick();
        assertTrue(AppConfig.isLockPattern(create));
        // The number code is expected to be cleared when the pattern takes over.
        assertFalse(AppConfig.hasNumberPassword(create));
        assertTrue(SystemPrefs.getPattern(create) != null);
    }

    /** Job 53, number lock: the app starts locked; a wrong code counts down, the right one unlocks. */
    @Test
    public void unlockAtStartWithCode() {
        // The code is set before StartActivity exists, so the lock is active at the app's first
        // start.
        AppConfig.setNumberPassword(RuntimeEnvironment.getApplication(), DensityUtil.digest("2468"));
        StartActivity start = resumeSignedIn(StartActivity.class).get();
        PassActivity pass = next(start, PassActivity.class);
        View root = pass.getWindow().getDecorView();
        type(root, "1357");
        // After one miss, four tries are left.
        assertEquals(String.format(pass.getString(R.string.format_incorrect_password), "4"), ShadowToast.getTextOfLatestToast());
        // A new unlock screen goes on from the stored misses.
        type(Robolectric.buildActivity(PassActivity.class).setup().get().getWindow().getDecorView(), "1357");
        assertEquals(String.format(pass.getString(R.string.format_incorrect_password), "3"), ShadowToast.getTextOfLatestToast());
        // The first screen still accepts the right code, which clears the lock status.
        type(root, "2468");
        assertTrue(pass.isFinishing());
        assertFalse(AppConfig.getPasswordLockStatus(pass));
    }

    /** Job 53: five wrong codes log the account out. */
    @Test
    public void fiveWrongCodesLogOut() {
        AppConfig.setNumberPassword(RuntimeEnvironment.getApplication(), DensityUtil.digest("2468"));
        StartActivity start = resumeSignedIn(StartActivity.class).get();
        PassActivity pass = next(start, PassActivity.class);
        // Five misses in a row use up the tries, which logs the account out.
        for (int i = 0; i < 5; i++) {
            type(pass.getWindow().getDecorView(), "0000");
        }
        assertTrue(pass.isFinishing());
        assertFalse(AppConfig.isAccountLoggedIn(pass));
        assertEquals(StartActivity.class.getName(), shadowOf(pass).getNextStartedActivity().getComponent().getClassName());
    }

    /** Job 53, pattern lock: leaving the app locks it; on return a wrong pattern counts down, the right one unlocks. */
    @Test
    public void unlockOnResumeWithPattern() {
        ActivityController<SettingActivity> app = resumeSignedIn(SettingActivity.class);
        // No lock is on yet, so the first resume starts nothing.
        assertEquals(null, shadowOf(app.get()).getNextStartedActivity());
        AppConfig.setLockPattern(app.get(), true);
        // A lock status of false marks the app as unlocked at the moment it is left.
        AppConfig.setPasswordLockStatus(app.get(), false);
        SystemPrefs.setPattern(app.get(), sha1(6, 7, 8, 5));

        // Stopping and restarting the screen stands for leaving the app and coming back, which is
        // expected to start the pattern compare.
        app.pause().stop();
        app.restart().start().resume();
        Intent locked = shadowOf(app.get()).getNextStartedActivity();
        assertEquals(LockPatternActivity.ACTION_COMPARE_PATTERN, locked.getAction());
        LockPatternActivity unlock = Robolectric.buildActivity(LockPatternActivity.class, locked).setup().get();
        draw(unlock, 0, 1, 2, 5);
        Wait.until(() -> info(unlock).equals(unlock.getString(R.string.alp_42447968_msg_try_again, 4)));
        // After a miss, the forgot-pattern link is shown.
        assertEquals(View.VISIBLE, unlock.findViewById(R.id.alp_42447968_textview_forgot_pattern).getVisibility());
        // A second compare screen shares the stored misses, so its miss leaves three.
        LockPatternActivity again = Robolectric.buildActivity(LockPatternActivity.class, locked).setup().get();
        draw(again, 0, 1, 2, 5);
        Wait.until(() -> info(again).equals(again.getString(R.string.alp_42447968_msg_try_again, 3)));
        // The right pattern on the first screen finishes it with RESULT_OK and clears the lock
        // status.
        draw(unlock, 6, 7, 8, 5);
        Wait.until(unlock::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(unlock).getResultCode());
        assertFalse(AppConfig.getPasswordLockStatus(unlock));
    }

    /** Job 53: five wrong patterns log the account out. */
    @Test
    public void fiveWrongPatternsLogOut() {
        AppConfig.setLockPattern(RuntimeEnvironment.getApplication(), true);
        SystemPrefs.setPattern(RuntimeEnvironment.getApplication(), sha1(6, 7, 8, 5));
        StartActivity start = resumeSignedIn(StartActivity.class).get();
        LockPatternActivity unlock = Robolectric.buildActivity(LockPatternActivity.class,
                shadowOf(start).getNextStartedActivity()).setup().get();
        // The loop counts the tries left from 4 down to 1; tip is copied into its own variable so
        // the lambda can use it.
        for (int left = 4; left > 0; left--) {
            draw(unlock, 0, 1, 2, 5);
            String tip = unlock.getString(R.string.alp_42447968_msg_try_again, left);
            Wait.until(() -> info(unlock).equals(tip));
        }
        // The fifth miss finishes the screen with result code 2, logs the account out and opens
        // the start screen.
        draw(unlock, 0, 1, 2, 5);
        Wait.until(unlock::isFinishing);
        assertEquals(2, shadowOf(unlock).getResultCode());
        assertFalse(AppConfig.isAccountLoggedIn(unlock));
        assertEquals(StartActivity.class.getName(), shadowOf(unlock).getNextStartedActivity().getComponent().getClassName());
    }
}
