/*
 * Robolectric tests that drive the start screen against the server that StubServerRule provides.
 * One test waits out the delayed account check and forces a draw before it checks the login
 * controls and the intent sent by the login button. The other exercises the logo's long-press
 * address dialog with a refused value and then an accepted one. Each test builds its own
 * StartActivity through setup(), so both start from a fresh screen.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.EditText;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.authenticator.AuthenticatorActivity;
import com.velvovik.library.ApiClient;
import com.velvovik.library.AppConfig;
import com.velvovik.library.IdRes;
import com.velvovik.yunku.cywp.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartActivityTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    /** Job 1 without an account: after the 380 ms check the login controls show; login opens the login form. */
    @Test
    public void startScreenShowsLoginControls() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        // Right after setup the controls are still hidden because the delayed check has not run,
        // so this checks the delay and not the final state.
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.start_layout_control).getVisibility());
        Wait.idle(1000);
        View decor = activity.getWindow().getDecorView();
        // Drawing the decor view into an off-screen bitmap forces a draw pass over the whole
        // window; the extra 100 ms idle lets work posted during that pass run before the
        // visibility check.
        decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
        Wait.idle(100);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.start_layout_control).getVisibility());
        for (int id : new int[]{R.id.start_layout_login_btn_ll, R.id.start_layout_register_btn_ll,
                R.id.start_layout_other_login_btn, R.id.start_layout_ent_login_btn}) {
            // isShown also requires every ancestor to be visible, so this fails if the container
            // or any one of these buttons is hidden.
            assertTrue(activity.findViewById(id).isShown());
        }
        activity.findViewById(R.id.start_layout_login_btn_ll).performClick();
        // getNextStartedActivity consumes the recorded intent and gives null if the click started
        // nothing, which would fail on the next line.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(AuthenticatorActivity.class.getName(), next.getComponent().getClassName());
    }

    /** Job 7: a long press on the logo sets the server address; an invalid one is refused. */
    @Test
    public void serverAddressDialog() {
        StartActivity activity = Robolectric.buildActivity(StartActivity.class).setup().get();
        activity.findViewById(R.id.start_logo_img).performLongClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        EditText input = dialog.findViewById(R.id.dialog_edit);
        // The dialog is prefilled with the host currently configured, which is expected to be the
        // stub's host:port.
        assertEquals(stub.address, input.getText().toString());

        // An invalid value must leave the dialog open and the stored host unchanged; the toast is
        // compared with the app's own string resource.
        input.setText("not an address!");
        dialog.findViewById(IdRes.alert_dialog_ok).performClick();
        assertEquals(activity.getString(R.string.tip_this_address_is_invalid), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertEquals(stub.address, AppConfig.getIpHost(activity));

        input.setText("10.1.2.3:8080");
        dialog.findViewById(IdRes.alert_dialog_ok).performClick();
        assertTrue(!dialog.isShowing());
        assertEquals("10.1.2.3:8080", AppConfig.getIpHost(activity));
        assertEquals("http://10.1.2.3:8080", ApiClient.apiHost);
    }
}
