/*
 * Confirms the typed link password: it hides the validation tip, copies the input into
 * passwordTip, shows it in passwordHint and dismisses the dialog.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovik.library.dialog.ButtonCallback;

class LinkPasswordConfirmListener implements ButtonCallback
{
    private final LinkSettingActivity activity;
    private final TextView tipView;
    private final EditText passwordInput;

    LinkPasswordConfirmListener(LinkSettingActivity activity, TextView tipView, EditText passwordInput)
    {
        this.activity = activity;
        this.tipView = tipView;
        this.passwordInput = passwordInput;
    }

    @Override
    public void onClick(Dialog dialog)
    {
        tipView.setVisibility(View.GONE);
        // The text goes to passwordTip, not password; the password-type list leaves password as ""
        // when the password row is chosen.
        activity.passwordTip = passwordInput.getText().toString();
        activity.passwordHint.setText(activity.passwordTip);
        dialog.dismiss();
    }
}
