/*
 * Applies the link access choice from a list dialog. The list has three rows when the activity's
 * enterprise id is above zero and two rows otherwise. Each row sets the access label, the password
 * value kept on the activity and whether the password input area is shown, then closes the dialog.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

import com.velvovik.yunku.cywp.R;

class LinkPasswordTypeListener implements AdapterView.OnItemClickListener
{
    private final LinkSettingActivity activity;
    private final String[] items;
    private final Dialog dialog;

    LinkPasswordTypeListener(LinkSettingActivity activity, String[] items, Dialog dialog)
    {
        this.activity = activity;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        // Rows without a password store "0" or "1" in password and reset the tip and hint. The
        // custom row clears password to "" but keeps any earlier passwordTip and hint text.
        if (activity.entId > 0) {
            switch (position) {
                case 0:
                    activity.passwordLayout.setVisibility(View.GONE);
                    activity.permissionsHint.setText(items[position]);
                    activity.password = "0";
                    activity.passwordTip = "";
                    activity.passwordHint.setText(R.string.link_password_hint);
                    dialog.dismiss();
                    break;
                case 1:
                    activity.passwordLayout.setVisibility(View.GONE);
                    // The enterprise label is a format string filled with entName.
                    activity.permissionsHint.setText(String.format(items[position], activity.entName));
                    activity.password = "1";
                    activity.passwordTip = "";
                    activity.passwordHint.setText(R.string.link_password_hint);
                    dialog.dismiss();
                    break;
                case 2:
                    activity.passwordLayout.setVisibility(View.VISIBLE);
                    activity.permissionsHint.setText(items[position]);
                    activity.password = "";
                    dialog.dismiss();
                    break;
            }
        } else {
            // Without an enterprise the second row is the custom password row; a position of 2 or
            // more matches no case and the dialog stays open.
            switch (position) {
                case 0:
                    activity.passwordLayout.setVisibility(View.GONE);
                    activity.permissionsHint.setText(items[position]);
                    activity.password = "0";
                    activity.passwordTip = "";
                    activity.passwordHint.setText(R.string.link_password_hint);
                    dialog.dismiss();
                    break;
                case 1:
                    activity.passwordLayout.setVisibility(View.VISIBLE);
                    activity.permissionsHint.setText(items[position]);
                    activity.password = "";
                    dialog.dismiss();
                    break;
            }
        }
    }
}
