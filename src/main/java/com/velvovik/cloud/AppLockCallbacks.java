package com.velvovik.cloud;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;

import com.velvovik.cloud.activitys.LockPatternActivity;
import com.velvovik.cloud.activitys.PassActivity;
import com.velvovik.library.AppConfig;
import com.velvovik.library.util.DensityUtil;

/**
 * The app lock's trigger: the app is locked when it starts (GKApplication) and when its last
 * activity leaves the screen; an activity coming to the front of a locked app of a logged-in
 * account opens the unlock screen of the lock that is set: PassActivity for the number lock,
 * LockPatternActivity (compare) for the pattern lock.
 */
class AppLockCallbacks implements Application.ActivityLifecycleCallbacks {
    private int startedActivities;

    @Override
    public void onActivityStarted(Activity activity) {
        startedActivities++;
    }

    @Override
    public void onActivityStopped(Activity activity) {
        if (--startedActivities == 0) {
            AppConfig.setPasswordLockStatus(activity, true);
        }
    }

    @Override
    public void onActivityResumed(Activity activity) {
        if (activity instanceof PassActivity || activity instanceof LockPatternActivity
                || !AppConfig.getPasswordLockStatus(activity) || !DensityUtil.isLoggedIn(activity)) {
            return;
        }
        Intent intent;
        if (AppConfig.hasNumberPassword(activity)) {
            intent = new Intent(activity, PassActivity.class);
        } else if (AppConfig.isLockPattern(activity)) {
            intent = new Intent(LockPatternActivity.ACTION_COMPARE_PATTERN, null, activity, LockPatternActivity.class);
        } else {
            return;
        }
        activity.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT));
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityPaused(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
