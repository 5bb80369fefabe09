/*
 * Handles the result of an avatar upload for the user center screen. On success it puts the
 * uploaded bitmap into the avatar view and marks the activity result OK; otherwise it shows a
 * toast. The loading state is cleared on every path except a non-error result for a different
 * request code.
 */
package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.graphics.Bitmap;

import com.velvovik.library.ApiCallback;
import com.velvovik.library.data.BaseResponse;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class AvatarUploadCallback implements ApiCallback {
    final UserCenterActivity activity;
    final Bitmap bitmap;

    AvatarUploadCallback(UserCenterActivity a, Bitmap b) {
        activity = a;
        bitmap = b;
    }

    @Override
    public void onResult(int requestCode, Object result, int errorCode) {
        // Error code 1 shows a network toast, clears the loading state and skips all other
        // handling.
        if (errorCode == 1) {
            MessageUtil.showToast(R.string.tip_net_is_not_available);
            activity.avatarView.setLoading(false);
        } else if (requestCode == 106) {
            if (result != null) {
                BaseResponse br = (BaseResponse) result;
                // A code of 200 counts as success; any other code shows the error message from the
                // response.
                if (br.getCode() == 200) {
                    activity.avatarView.setAvatar(DensityUtil.convertBitmap(bitmap, activity, false));
                    activity.setResult(Activity.RESULT_OK);
                } else {
                    MessageUtil.showToast(br.getErrorMsg());
                }
                // Loading is cleared once a response object arrived.
                activity.avatarView.setLoading(false);
            } else {
                MessageUtil.showToast(R.string.tip_connect_server_failed);
                activity.avatarView.setLoading(false);
            }
        }
    }
}
