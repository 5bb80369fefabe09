/*
 * Drives the forgot-password flow from the login form to the reset screen, against the stub
 * server. The test clicks the link on the login activity and catches the intent it fires. It
 * builds the reset activity from that intent, then tries three addresses in order: a malformed
 * one, one with no account, and a registered one. Each outcome is checked through a toast or the
 * latest dialog.
 */
package com.velvovik.cloud.authenticator;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.cloud.activitys.ForgetPaswordActivity;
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
import static org.robolectric.Shadows.shadowOf;

/** Job 4: "forgot password" on the login form sends the reset mail to a known address. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPasswordTest {
    @Rule
    public StubServerRule stub = new StubServerRule();

    @Test
    public void sendResetMail() {
        stub.server.createAccount("erin", "erin@example.com", "pw5");
        Intent login = new Intent().putExtra("authtokenType", "");
        AuthenticatorActivity form = Robolectric.buildActivity(AuthenticatorActivity.class, login).setup().get();
        form.findViewById(R.id.login_forget_password).performClick();
        Intent next = shadowOf(form).getNextStartedActivity();
        assertEquals(ForgetPaswordActivity.class.getName(), next.getComponent().getClassName());

        ForgetPaswordActivity forget = Robolectric.buildActivity(ForgetPaswordActivity.class, next).setup().get();
        EditText email = forget.findViewById(R.id.forget_password_email_et);
        // With no '@' the address is refused by a toast straight after the click, with no server
        // call, so this check needs no wait.
        email.setText("erin.example.com");
        forget.findViewById(R.id.forget_password_send_btn).performClick();
        assertEquals(forget.getString(R.string.tip_invalid_email), ShadowToast.getTextOfLatestToast());

        // an address without an account: the server's answer is shown in a dialog
        email.setText("nobody@example.com");
        forget.findViewById(R.id.forget_password_send_btn).performClick();
        // The test knows the request has finished when the send button is enabled again.
        Wait.until(() -> forget.findViewById(R.id.forget_password_send_btn).isEnabled());
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog's message text is the first child of its content layout.
        TextView message = (TextView) ((ViewGroup) dialog.findViewById(IdRes.alert_dialog_content_ll)).getChildAt(0);
        assertEquals("no account with this e-mail", message.getText().toString());

        email.setText("erin@example.com");
        forget.findViewById(R.id.forget_password_send_btn).performClick();
        // The success toast is the only sign that the mail went out; Wait.until polls until it
        // appears.
        Wait.until(() -> forget.getString(R.string.sending_success).equals(ShadowToast.getTextOfLatestToast()));
    }
}
