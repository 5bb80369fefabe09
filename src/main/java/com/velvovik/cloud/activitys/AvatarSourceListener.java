/*
 * Acts on the avatar source chosen in a list dialog by launching the camera or an image picker for
 * UserCenterActivity, whose result handling continues from there.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

import com.velvovik.library.dialog.ItemCallback;
import com.velvovik.library.util.PathUtil;

import java.io.File;

/**
 * The avatar source dialog (R.array.upload_avatar_select_images): 0 takes a photo into a temporary
 * file (request 1), 1 picks an image (request 3); onActivityResult then crops it.
 */
class AvatarSourceListener implements ItemCallback {
    final UserCenterActivity activity;

    AvatarSourceListener(UserCenterActivity a) {
        activity = a;
    }

    @Override
    public void onItemSelected(int position) {
        if (position == 0) {
            // The target file is stored on the activity, so its result handling can read the photo
            // that the camera writes there.
            activity.cropImageUri = Uri.fromFile(new File(PathUtil.getTempDir(), "avatar.jpg"));
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, activity.cropImageUri);
            activity.startActivityForResult(intent, 1);
        } else if (position == 1) {
            // Request 3 accepts any image type; positions other than 0 and 1 start nothing.
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("image/*");
            activity.startActivityForResult(intent, 3);
        }
    }
}
