/*
 * Applies a custom link expiry picked in a date-time dialog, storing it in the activity's
 * expireTime and showing it in expirationHint.
 */
package com.velvovik.cloud.activitys;

import android.content.DialogInterface;

import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class LinkExpiryDialogListener implements DialogInterface.OnClickListener
{
    private final LinkSettingActivity activity;

    LinkExpiryDialogListener(LinkSettingActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        // datePart and timePart are joined in that order, and the joined string is what both
        // timestamp converters parse.
        activity.dateTime = activity.datePart + activity.timePart;


        // The parsed time is compared with the current wall-clock millis; a time equal to the
        // current millisecond counts as past.
        if((Long.valueOf(activity.toTimestampMillis(activity.dateTime)) > System.currentTimeMillis())){
            activity.expireTime = activity.toTimestampSeconds(activity.dateTime);
        }else {
            //不能是过去时间，再加上7天
            activity.expireTime = activity.getExpireTimeAfterDays(7);
            MessageUtil.showToastRes(R.string.link_calendar_dialog_warning_toast);
        }
        activity.expirationHint.setText(activity.formatTimestamp(activity.expireTime));
    }
}
