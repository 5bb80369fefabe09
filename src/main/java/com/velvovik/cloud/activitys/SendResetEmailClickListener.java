/*
 * Click handler for the password-reset form. It copies the field's text into the activity and
 * stops with a message if the text is empty or not a valid email. Otherwise it hides the keyboard,
 * calls initActionBar and starts a CloudClient member lookup for that email.
 */
package com.velvovik.cloud.activitys;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velvovik.cloud.api.CloudClient;
import com.velvovik.library.ApiCallback;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class SendResetEmailClickListener implements View.OnClickListener {

    final ForgetPaswordActivity activity;
    final EditText emailField;

    SendResetEmailClickListener(ForgetPaswordActivity activity, EditText emailField) {
        this.activity = activity;
        this.emailField = emailField;
    }

    @Override
    public void onClick(View v) {

        // The text is stored on the activity before validation, so activity.email holds even
        // rejected input.
        activity.email = emailField.getText().toString();
        if (TextUtils.isEmpty(activity.email)) {
            MessageUtil.showMessage(activity, R.string.tip_input_email);
            return;
        }

        // The empty check comes first, so blank input gets the input-email tip instead of the
        // invalid-email one.
        if (!DensityUtil.isValidEmail(activity.email)) {
            MessageUtil.showMessage(activity, R.string.tip_invalid_email);
            return;
        }

        DensityUtil.hideKeyboard(activity);

        activity.initActionBar();
        // The activity must implement ApiCallback or this cast fails. The returned task is kept
        // on the activity.
        activity.resetTask = CloudClient.getInstance().fetchMemberInfo((ApiCallback) activity, activity.email);
    }
}
