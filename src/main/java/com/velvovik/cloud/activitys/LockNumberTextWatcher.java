/*
 * Drives a four-field numeric lock screen. Each digit typed moves focus to the next field, and a
 * digit in the fourth field triggers the step set by the activity's status. Statuses 0, 1 and 3
 * check the entered code. On success they clear the saved error count and move on: 0 clears the
 * number password and opens settings, 1 reopens this screen in status 2, and 3 starts pattern
 * creation. On failure they count errors up to five before exiting the app. Statuses 2 and 4 pass
 * the code to onPasswordConfirm.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import bratania.android.lockpattern.settings.SystemPrefs;

import com.velvovik.library.AppConfig;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class LockNumberTextWatcher implements TextWatcher
{
    private final LockNumberActivity activity;

    LockNumberTextWatcher(LockNumberActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {

    }

    @Override
    public void afterTextChanged(Editable s) {
        // Empty text is skipped. After a wrong code the fields are cleared with setText(""), and
        // each of those calls comes back here; without this check the clearing would move focus or
        // run the code check again.
        if (!s.toString().equals("")) {
            // Move focus to the next digit field; the last one triggers the check
            if(((EditText)activity.findViewById(R.id.pwd_et1)).isFocused()){
                ((EditText)activity.findViewById(R.id.pwd_et2)).requestFocus();
            }else if(((EditText)activity.findViewById(R.id.pwd_et2)).isFocused()){
                ((EditText)activity.findViewById(R.id.pwd_et3)).requestFocus();
            }else if(((EditText)activity.findViewById(R.id.pwd_et3)).isFocused()){
                ((EditText)activity.findViewById(R.id.pwd_et4)).requestFocus();
            }else if(((EditText)activity.findViewById(R.id.pwd_et4)).isFocused()){
                // Only statuses 0 to 4 are handled; any other value leaves the fourth digit in
                // place and does nothing.
                switch (activity.status){
                    case 0:
                        if (activity.isPasswordCorrect()){
                            // Success in status 0 overwrites the stored number password with an
                            // empty string, unlike statuses 1 and 3, which keep it.
                            AppConfig.setNumberPassword(activity, "");
                            AppConfig.setPasswordErrorCount(activity, 0);
                            Intent intent_setting =  new Intent(activity, SettingActivity.class);
                            intent_setting.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent_setting);
                        }else {
                            // errorCount starts from whatever the activity holds, so earlier
                            // failures count. Example: at 3, a wrong code makes it 4, the fields
                            // clear and the toast gets "1"; the next wrong code makes it 5 and the
                            // app exits.
                            activity.errorCount++;
                            if(activity.errorCount < 5){
                                ((EditText)activity.findViewById(R.id.pwd_et1)).setText("");
                                ((EditText)activity.findViewById(R.id.pwd_et2)).setText("");
                                ((EditText)activity.findViewById(R.id.pwd_et3)).setText("");
                                ((EditText)activity.findViewById(R.id.pwd_et4)).setText("");
                                ((EditText)activity.findViewById(R.id.pwd_et1)).requestFocus();
                                // 5 - errorCount is computed first and then turned into a string
                                // for the format; for example, errorCount 2 gives "3".
                                MessageUtil.showToast(activity, String.format(activity.getString(R.string.format_incorrect_password), 5 - activity.errorCount+""));
                                AppConfig.setPasswordErrorCount(activity, activity.errorCount);
                            }else {
                                // At five errors the count is not saved again here; exitApp is
                                // called with true and this screen finishes.
                                DensityUtil.exitApp(activity, true);
                                activity.finish();
                            }

                        }
                        break;
                    case 1:
                        if (activity.isPasswordCorrect()){
                            AppConfig.setPasswordErrorCount(activity, 0);
                            Intent intent_set_new_pwd =  new Intent(activity, LockNumberActivity.class);
                            // Status 2 on the new screen means the next code entered goes to
                            // onPasswordConfirm.
                            intent_set_new_pwd.putExtra("number_pwd_status", 2);
                            intent_set_new_pwd.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent_set_new_pwd);
                        }else {
                            activity.errorCount++;
                            if (activity.errorCount < 5) {
                                ((EditText) activity.findViewById(R.id.pwd_et1)).setText("");
                                ((EditText) activity.findViewById(R.id.pwd_et2)).setText("");
                                ((EditText) activity.findViewById(R.id.pwd_et3)).setText("");
                                ((EditText) activity.findViewById(R.id.pwd_et4)).setText("");
                                ((EditText) activity.findViewById(R.id.pwd_et1)).requestFocus();
                                MessageUtil.showToast(activity, String.format(activity.getString(R.string.format_incorrect_password), 5 - activity.errorCount + ""));
                                // Same failure handling as status 0: clear the fields, refocus the
                                // first one, toast the remaining tries and save the count.
                                AppConfig.setPasswordErrorCount(activity, activity.errorCount);

                            }else{
                                DensityUtil.exitApp(activity, true);
                                activity.finish();
                            }
                        }
                        break;
                    case 2:
                        // Statuses 2 and 4 do no check here; onPasswordConfirm handles the entered
                        // code.
                        activity.onPasswordConfirm();
                        break;
                    case 3:
                        if (activity.isPasswordCorrect()){
                            AppConfig.setPasswordErrorCount(activity, 0);
                            // The new pattern must be stored, as LockPatternSettingActivity sets up.
                            SystemPrefs.setAutoSavePattern(activity, true);
                            Intent intent_change_pattern = new Intent(LockPatternActivity.ACTION_CREATE_PATTERN, null
                                    , activity, LockPatternActivity.class);
                            // Request code 4 is used for the pattern screen, and this screen
                            // finishes right after starting it.
                            activity.startActivityForResult(intent_change_pattern, 4);
                            activity.finish();
                        }else {
                            activity.errorCount++;
                            // Failure handling matches statuses 0 and 1.
                            if(activity.errorCount < 5){
                                ((EditText)activity.findViewById(R.id.pwd_et1)).setText("");
                                ((EditText)activity.findViewById(R.id.pwd_et2)).setText("");
                                ((EditText)activity.findViewById(R.id.pwd_et3)).setText("");
                                ((EditText)activity.findViewById(R.id.pwd_et4)).setText("");
                                ((EditText)activity.findViewById(R.id.pwd_et1)).requestFocus();
                                MessageUtil.showToast(activity, String.format(activity.getString(R.string.format_incorrect_password), 5 - activity.errorCount+""));
                                AppConfig.setPasswordErrorCount(activity, activity.errorCount);
                            }else {
                                DensityUtil.exitApp(activity, true);
                                activity.finish();
                            }

                        }
                        break;
                    case 4:
                        activity.onPasswordConfirm();
                        break;
                }
            }
        }
    }
}
