/*
 * Finishes the registration activity on click, with no checks and no result set.
 */
package com.velvovik.cloud.activitys;

import android.view.View;

class RegisterCancelListener implements View.OnClickListener {
    final RegisterActvity activity;
    
    RegisterCancelListener(RegisterActvity registeractvity) {
        activity = registeractvity;
    }

    @Override
    public void onClick(View view)
    {
        activity.finish();
    }
}
