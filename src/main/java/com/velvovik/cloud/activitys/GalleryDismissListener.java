/*
 * Dismiss listener for the gallery screen whose onDismiss does nothing, so closing the dialog has
 * no side effect.
 */
package com.velvovik.cloud.activitys;

import android.content.DialogInterface;

class GalleryDismissListener implements DialogInterface.OnDismissListener {
    final GalleryUrlActivity activity;

    GalleryDismissListener(GalleryUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
    }
}
