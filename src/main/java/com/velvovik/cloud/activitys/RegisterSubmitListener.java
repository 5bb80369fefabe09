/*
 * Validates the registration form on click. It copies the username, password and email into the
 * activity, then checks in order for a non-empty username, a non-empty email, a non-empty password
 * and a valid email format. The first check that fails shows its toast and stops. When all checks
 * pass, it hides the soft keyboard and calls register with the three values.
 */
package com.velvovik.cloud.activitys;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class RegisterSubmitListener implements View.OnClickListener {
    final RegisterActvity activity;
    final EditText usernameField;
    final EditText passwordField;
    final EditText emailField;
    RegisterSubmitListener(RegisterActvity registeractvity, EditText edittext, EditText edittext1, EditText edittext2) {
        activity = registeractvity;
        usernameField = edittext;
        passwordField = edittext1;
        emailField = edittext2;
    }

    @Override
    public void onClick(View view)
    {
        // The values are stored on the activity before validation, so they change even when a
        // check then fails.
        activity.username = usernameField.getText().toString();
        activity.password = passwordField.getText().toString();
        activity.email = emailField.getText().toString();
        if (TextUtils.isEmpty(activity.username))
        {
            MessageUtil.showToast(activity, R.string.tip_input_username);
            return;
        }
        if (TextUtils.isEmpty(activity.email))
        {
            MessageUtil.showToast(activity, R.string.tip_input_email);
            return;
        }
        if (TextUtils.isEmpty(activity.password))
        {
            MessageUtil.showToast(activity, R.string.tip_input_password);
            return;
        }
        // The format is checked only after all three fields are non-empty. An empty email
        // therefore gets the input tip, not the invalid-email tip.
        if (!DensityUtil.isValidEmail(activity.email))
        {
            MessageUtil.showToast(activity, R.string.tip_invalid_email);
            return;
        } else
        {
            DensityUtil.hideSoftKeyboard(activity);
            activity.register(activity.username, activity.password, activity.email);
            return;
        }
    }

}
