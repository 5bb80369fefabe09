/*
 * Moves focus through the four password fields as each digit is typed, and acts once the fourth
 * field gets text. Each call reads the owner's current lockView, mode and dialog, so it follows
 * whichever dialog showPasswordDialog opened last. Empty text is ignored, so programmatic clears
 * neither move focus nor rerun checks.
 */
package com.velvovik.cloud.adapter;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.velvovik.library.AppConfig;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class PasswordTextWatcher implements TextWatcher {
    final LockSettingAdapter owner;

    PasswordTextWatcher(LockSettingAdapter owner) {
        this.owner = owner;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        if (s.toString().equals("")) {// field was cleared
            return;
        }
        // The focused field is taken to be the one that just received a digit, and focus moves to
        // the next field.
        if (((EditText) owner.lockView.findViewById(R.id.pwd_et1)).isFocused()) {
            ((EditText) owner.lockView.findViewById(R.id.pwd_et2)).requestFocus();
        } else if (((EditText) owner.lockView.findViewById(R.id.pwd_et2)).isFocused()) {
            ((EditText) owner.lockView.findViewById(R.id.pwd_et3)).requestFocus();
        } else if (((EditText) owner.lockView.findViewById(R.id.pwd_et3)).isFocused()) {
            ((EditText) owner.lockView.findViewById(R.id.pwd_et4)).requestFocus();
        } else if (((EditText) owner.lockView.findViewById(R.id.pwd_et4)).isFocused()) {

            // Mode 0 clears the number password, which turns the lock off. Mode 1 confirms the
            // password and then asks for a new one.
            switch (owner.mode) {
                case 0: {
                    // After a correct entry the dialog closes and the stored password is set to
                    // the empty string.
                    if (owner.isPasswordCorrect()) {
                        owner.passwordDialog.dismiss();
                        AppConfig.setNumberPassword(owner.context, "");
                    } else {
                        // A wrong entry clears all four fields and refocuses the first. The
                        // resulting empty-text events return early above.
                        MessageUtil.showMessage(owner.context, R.string.tip_inccorect_password);
                        ((EditText) owner.lockView.findViewById(R.id.pwd_et1)).setText("");
                        ((EditText) owner.lockView.findViewById(R.id.pwd_et2)).setText("");
                        ((EditText) owner.lockView.findViewById(R.id.pwd_et3)).setText("");
                        ((EditText) owner.lockView.findViewById(R.id.pwd_et4)).setText("");
                        ((EditText) owner.lockView.findViewById(R.id.pwd_et1)).requestFocus();
                    }
                    break;
                }
                case 1: {
                    if (owner.isPasswordCorrect()) {
                        owner.passwordDialog.dismiss();
                        // Opens a new dialog in mode 2, which replaces the owner's lockView and
                        // resets the first setup entry.
                        owner.showPasswordDialog(2);
                    } else {
                        MessageUtil.showMessage(owner.context, R.string.tip_inccorect_password);
                        ((EditText) owner.lockView.findViewById(R.id.pwd_et1)).setText("");
                        ((EditText) owner.lockView.findViewById(R.id.pwd_et2)).setText("");
                        ((EditText) owner.lockView.findViewById(R.id.pwd_et3)).setText("");
                        ((EditText) owner.lockView.findViewById(R.id.pwd_et4)).setText("");
                        ((EditText) owner.lockView.findViewById(R.id.pwd_et1)).requestFocus();
                    }
                    break;
                }
                case 2: {
                    // Setup delegates to the owner, which handles both the first entry and the
                    // confirmation.
                    owner.handlePasswordInput();
                    break;
                }
            }
        }
    }
}
