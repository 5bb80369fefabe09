/*
 * Checks logout from the user centre. A saved account and a running main screen are set up first.
 * "Cancel" on the confirmation dialog keeps the account. "OK" removes it from AccountManager,
 * clears the logged-in state, starts StartActivity and finishes the main screen.
 */
package com.velvovik.cloud.activitys;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Dialog;
import android.content.Intent;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.IdRes;
import com.velvovik.yunku.cywp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 9: "log out" in the user centre asks, then drops the account and returns to the start screen. */
@RunWith(RobolectricTestRunner.class)
public class LogoutTest {
    /**
     * The account type the app's accounts are saved under. Both the added account and the count
     * checks use it.
     */
    private static final String TYPE = "com.velvovik.yunku.cywp";

    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void logout() {
        stub.server.createAccount("gina", "gina@example.com", "pw7");
        AccountManager accounts = AccountManager.get(RuntimeEnvironment.getApplication());
        // The account is saved explicitly so that logout has one to remove and the counts can show
        // it going from 1 to 0.
        accounts.addAccountExplicitly(new Account("gina", TYPE), "pw7", null);
        CloudClient.getInstance().loginWithPassword("gina", "pw7");
        // The main screen is kept running so the test can check that logout finishes it.
        ActivityController<MainViewActivity> main = Robolectric.buildActivity(MainViewActivity.class).setup();
        UserCenterActivity center = Robolectric.buildActivity(UserCenterActivity.class).setup().get();
        assertTrue(AppConfig.isAccountLoggedIn(center));

        // "cancel" keeps the session
        center.findViewById(R.id.setting_logout_btn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(IdRes.alert_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        // After cancel the saved account is still there.
        assertEquals(1, accounts.getAccountsByType(TYPE).length);

        center.findViewById(R.id.setting_logout_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(IdRes.alert_dialog_ok).performClick();
        // The idle lets the logout work finish before the account and login state are checked.
        Wait.idle(100);
        assertEquals(0, accounts.getAccountsByType(TYPE).length);
        assertFalse(AppConfig.isAccountLoggedIn(center));
        Intent next = shadowOf(center).getNextStartedActivity();
        assertEquals(StartActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.get().isFinishing());
        // The finished main screen is destroyed so it does not outlive the test.
        main.destroy();
    }
}
