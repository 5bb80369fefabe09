/*
 * Validates the link password as it is typed, showing one of two tips and enabling the activity's
 * confirm button only for valid input.
 */
package com.velvovik.cloud.activitys;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.velvovik.yunku.cywp.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

class LinkPasswordTextWatcher implements TextWatcher
{
    private final LinkSettingActivity activity;
    private final TextView tipView;

    LinkPasswordTextWatcher(LinkSettingActivity activity, TextView tipView)
    {
        this.activity = activity;
        this.tipView = tipView;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after)
    {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count)
    {
        boolean confirmButtonState = false;

        final String str = s.toString();
        String regex = "^[A-Za-z0-9]+$";
        Pattern p = Pattern.compile(regex);
        Matcher m = p.matcher(str);
        // matches needs the whole string to be one or more ASCII letters or digits, so an empty
        // box also fails and shows the first tip.
        boolean isStringOk = m.matches();
        // Length counts chars: 12 is allowed and 13 is not.
        boolean isWrongLength = s.length() > 12;

        if (!isStringOk) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(R.string.link_password_dialog_tip_one);
        } else {
            tipView.setVisibility(View.GONE);
            if (isWrongLength) {
                tipView.setVisibility(View.VISIBLE);
                tipView.setText(R.string.link_password_dialog_tip_two);
            } else {
                tipView.setVisibility(View.GONE);
            }
        }

        // Examples: "abc123" enables confirm; "ab 1" shows tip one and disables it; thirteen
        // letters show tip two and disable it.
        confirmButtonState = TextUtils.isEmpty(str.trim()) || s.length() <= 0 || !isStringOk || isWrongLength;
        activity.passwordConfirmButton.setEnabled(!confirmButtonState);
    }

    @Override
    public void afterTextChanged(Editable s)
    {
    }
}
