/*
 * One entry of the user center's picker menu: an icon, a title and the intent started when the
 * entry is chosen.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.graphics.drawable.Drawable;

public class MenuItem2 {
    public Drawable icon;
    public CharSequence title;
    public Intent intent;
    final UserCenterActivity activity;

    public MenuItem2(UserCenterActivity a) {
        activity = a;
    }
}
