/*
 * Drives a two-row lock settings list and the four-digit password dialog behind it. Row 0 is a
 * switch mirroring whether a number password is stored. LockSwitchListener opens the dialog in
 * mode 2 to set a password or mode 0 to remove one. Row 1 is the change entry, whose text is
 * enabled only when a password exists. showPasswordDialog stores the mode and a freshly inflated
 * lockView in fields that PasswordTextWatcher and the focus handler read, so they act on the
 * latest dialog. LockDialogDismissListener redraws the list when the dialog closes.
 */
package com.velvovik.cloud.adapter;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.cloud.views.SwitchButton;
import com.velvovik.library.AppConfig;
import com.velvovik.library.dialog.AlertDialogBuilder;
import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

public class LockSettingAdapter extends BaseAdapter implements View.OnFocusChangeListener, View.OnKeyListener {
    private LayoutInflater inflater;
    /**
     * Package-private so the helper listeners can reach the context, mode, view and dialog.
     */
    Context context;
    /**
     * Stays -1 until the first dialog opens. The watcher has no case for it, so input is ignored
     * until then.
     */
    int mode = -1;
    View lockView;
    Dialog passwordDialog;
    /**
     * During setup, an empty value means the first entry is still pending, and a filled value
     * means the next entry is the confirmation.
     */
    private String firstPassword;
    private String secondPassword;

    public LockSettingAdapter(Context context) {
        this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }

    /**
     * One shared listener instance is attached to row 0 on each bind.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener = new LockSwitchListener(this);

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // No holder is used, so the views are looked up again on every bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.lock_setting_item, null);
        }

        TextView settingText = (TextView) convertView.findViewById(R.id.setting_item_name);
        TextView describText = (TextView) convertView.findViewById(R.id.setting_description);
        LinearLayout itemLayout = (LinearLayout) convertView.findViewById(R.id.setting_item_ll);
        View emptyView = convertView.findViewById(R.id.item_empty_view);
        View divider = convertView.findViewById(R.id.item_divider);
        ImageView enterButton = (ImageView) convertView.findViewById(R.id.setting_enter_btn);
        SwitchButton switchButton = (SwitchButton) convertView.findViewById(R.id.switch_btn);
        // The listener is detached before setChecked so binding the stored state does not fire it
        // and open a dialog. It is reattached only for row 0.
        switchButton.setOnCheckedChangeListener(null);

        // Every view's visibility is reset, because a recycled view may come from the other row.
        settingText.setVisibility(View.VISIBLE);
        divider.setVisibility(View.VISIBLE);
        itemLayout.setVisibility(View.VISIBLE);
        switchButton.setVisibility(View.GONE);
        enterButton.setVisibility(View.VISIBLE);
        emptyView.setVisibility(View.GONE);
        describText.setVisibility(View.GONE);

        switch (position) {
            case 0:
                settingText.setText(R.string.setting_turn_on_password_lock);
                enterButton.setVisibility(View.GONE);
                switchButton.setVisibility(View.VISIBLE);
                switchButton.setChecked(AppConfig.hasNumberPassword(context));
                switchButton.setOnCheckedChangeListener(checkedListener);
                break;
            case 1:
                settingText.setText(R.string.setting_password_change);
                // Only the text's enabled state follows whether a password exists; the row itself
                // stays visible.
                settingText.setEnabled(AppConfig.hasNumberPassword(context));
                divider.setVisibility(View.GONE);
                break;
        }

        return convertView;
    }

    /**
     * One watcher serves all four fields and tells them apart by which field has focus.
     */
    TextWatcher passwordWatcher = new PasswordTextWatcher(this);

    // mode 0: confirm before turning the lock off, 1: confirm before changing, 2: set a new password
    public void showPasswordDialog(int mode) {
        // Removing or changing needs a stored password, so modes 0 and 1 do nothing without one.
        if ((mode == 0 || mode == 1)
                && !AppConfig.hasNumberPassword(context)) {
            return;
        }
        this.mode = mode;

        // Each call inflates a new view and replaces lockView, so later lookups always hit the
        // newest dialog.
        lockView = inflater.inflate(R.layout.app_lock, null);

        EditText digit0 = (EditText) lockView.findViewById(R.id.pwd_et1);
        EditText digit1 = (EditText) lockView.findViewById(R.id.pwd_et2);
        EditText digit2 = (EditText) lockView.findViewById(R.id.pwd_et3);
        EditText digit3 = (EditText) lockView.findViewById(R.id.pwd_et4);
        TextView tip = (TextView) lockView.findViewById(R.id.enter_password_tv);

        // Focusing a field clears it, so moving back to a digit overwrites it.
        digit0.setOnFocusChangeListener(this);
        digit1.setOnFocusChangeListener(this);
        digit2.setOnFocusChangeListener(this);
        digit3.setOnFocusChangeListener(this);
        digit0.addTextChangedListener(passwordWatcher);
        digit1.addTextChangedListener(passwordWatcher);
        digit2.addTextChangedListener(passwordWatcher);
        digit3.addTextChangedListener(passwordWatcher);

        digit0.setOnKeyListener(this);
        digit1.setOnKeyListener(this);
        digit2.setOnKeyListener(this);
        digit3.setOnKeyListener(this);

        String title = "";
        switch (mode) {
            case 0:
                title = context.getString(R.string.title_password_confirm);
                tip.setText(R.string.title_input_password);
                break;
            case 1:
                title = context.getString(R.string.title_password_confirm);
                tip.setText(R.string.title_input_password);
                break;
            case 2:
                title = context.getString(R.string.title_password_setting);
                tip.setText(R.string.tip_input_new_password);
                // Resetting the first entry makes setup always start with the first of its two
                // entries.
                firstPassword = "";
                break;
            default:
                break;
        }

        AlertDialogBuilder builder = AlertDialogBuilder.create(context);
        // The dialog cannot be cancelled by back or outside touches. Its dismissal redraws the
        // list through the dismiss listener.
        builder.setTitle(title).setCustomView(lockView).setCancelable(false).setOnDismissListener(new LockDialogDismissListener(this));
        builder.setNegativeButton((ButtonCallback) null);
        passwordDialog = builder.build();
        passwordDialog.show();

        // Focusing the first field also clears it through onFocusChange.
        digit0.requestFocus();
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // The id range test assumes the four field ids are numbered in order between pwd_et1 and
        // pwd_et4.
        if (hasFocus && v.getId() >= R.id.pwd_et1 && v.getId() <= R.id.pwd_et4) {
            EditText digit = (EditText) lockView.findViewById(v.getId());
            digit.setText("");
        }
    }

    /**
     * Joins the four digits, runs them through DensityUtil.digest and compares the result with the
     * stored value. handlePasswordInput writes that value through the same digest.
     */
    final boolean isPasswordCorrect() {
        EditText digit0 = (EditText) lockView.findViewById(R.id.pwd_et1);
        EditText digit1 = (EditText) lockView.findViewById(R.id.pwd_et2);
        EditText digit2 = (EditText) lockView.findViewById(R.id.pwd_et3);
        EditText digit3 = (EditText) lockView.findViewById(R.id.pwd_et4);

        String passwordMD5 = DensityUtil.digest(digit0.getText().toString() + digit1.getText().toString() + digit2.getText().toString() + digit3.getText().toString());

        return AppConfig.getNumberPassword(context).equals(passwordMD5);
    }

    /**
     * Runs the two-entry setup flow. The first entry is kept and the fields are cleared for
     * confirmation, with entries under four characters discarded. A mismatched confirmation shows
     * a message and keeps the first entry, so "1234" then "1243" waits for another confirmation of
     * "1234". A match dismisses the dialog, stores the digest, sets the lock status to false and
     * clears both entries.
     */
    final void handlePasswordInput() {

        EditText digit0 = (EditText) lockView.findViewById(R.id.pwd_et1);
        EditText digit1 = (EditText) lockView.findViewById(R.id.pwd_et2);
        EditText digit2 = (EditText) lockView.findViewById(R.id.pwd_et3);
        EditText digit3 = (EditText) lockView.findViewById(R.id.pwd_et4);
        TextView tip = (TextView) lockView.findViewById(R.id.enter_password_tv);

        if (TextUtils.isEmpty(firstPassword)) {
            firstPassword = digit0.getText().toString() + digit1.getText().toString()
                    + digit2.getText().toString() + digit3.getText().toString();
            // Clearing produces empty-text events, which the watcher ignores, so these resets do
            // not move focus.
            digit0.setText("");
            digit1.setText("");
            digit2.setText("");
            digit3.setText("");
            digit0.requestFocus();
            if (firstPassword.length() < 4) {
                firstPassword = "";
            } else {
                tip.setText(R.string.tip_confirm_password);
            }

        } else {
            secondPassword = digit0.getText().toString() + digit1.getText().toString() + digit2.getText().toString() + digit3.getText().toString();
            digit0.setText("");
            digit1.setText("");
            digit2.setText("");
            digit3.setText("");
            digit0.requestFocus();
            if (!secondPassword.equals(firstPassword)) {
                MessageUtil.showMessage(context, context.getString(R.string.tip_passwords_different));
            } else {
                passwordDialog.dismiss();
                AppConfig.setNumberPassword(context, DensityUtil.digest(secondPassword));
                AppConfig.setPasswordLockStatus(context, false);
                firstPassword = "";
                secondPassword = "";
                MessageUtil.showMessage(R.string.tip_set_successful);
            }
        }

    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Returning false leaves every key event to the default handling of the field.
        return false;
    }
}
