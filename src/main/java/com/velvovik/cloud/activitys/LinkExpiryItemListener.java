/*
 * Applies an expiry choice from a list dialog. Each handled row shows its label in
 * timeSettingHint, sets expireTime and expireDays on the activity, and closes the dialog. Rows 0
 * to 3 hide the custom layout, and row 4 shows it so a date can be picked.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;
import android.view.View;
import android.widget.AdapterView;

class LinkExpiryItemListener implements AdapterView.OnItemClickListener
{
    private final LinkSettingActivity activity;
    /**
     * Labels are indexed by row position, so the array needs at least five entries.
     */
    private final String[] items;
    private final Dialog dialog;

    LinkExpiryItemListener(LinkSettingActivity activity, String[] items, Dialog dialog)
    {
        this.activity = activity;
        this.items = items;
        this.dialog = dialog;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View v, int position, long id)
    {
        // Positions past 4 match no case: nothing changes and the dialog stays open.
        switch (position) {
            case 0:
                activity.expirationLayout.setVisibility(View.GONE);
                activity.timeSettingHint.setText(items[position]);
                // Row 0 stores "-1" in both fields instead of a computed timestamp.
                activity.expireTime = "-1";
                activity.expireDays = "-1";
                dialog.dismiss();
                break;
            case 1:
                activity.expirationLayout.setVisibility(View.GONE);
                activity.timeSettingHint.setText(items[position]);
                // expireDays keeps the day count as a string, while expireTime holds
                // getExpireTimeAfterDays' result for the same count.
                activity.expireTime = activity.getExpireTimeAfterDays(2);
                activity.expireDays = "2";
                dialog.dismiss();
                break;
            case 2:
                activity.expirationLayout.setVisibility(View.GONE);
                activity.timeSettingHint.setText(items[position]);
                activity.expireTime = activity.getExpireTimeAfterDays(7);
                activity.expireDays = "7";
                dialog.dismiss();
                break;
            case 3:
                activity.expirationLayout.setVisibility(View.GONE);
                activity.timeSettingHint.setText(items[position]);
                activity.expireTime = activity.getExpireTimeAfterDays(30);
                activity.expireDays = "30";
                dialog.dismiss();
                break;
            case 4:
                activity.expirationLayout.setVisibility(View.VISIBLE);
                activity.timeSettingHint.setText(items[position]);
                // The custom row starts at seven days ahead, shown in expirationHint and stored in
                // expireTime, with expireDays "0". LinkExpiryDialogListener is the code here that
                // later overwrites expireTime from a picked date.
                activity.expirationHint.setText(activity.formatTimestamp(activity.getExpireTimeAfterDays(7)));
                activity.expireTime = activity.getExpireTimeAfterDays(7);
                activity.expireDays = "0";
                dialog.dismiss();
                break;
        }
    }
}
