/*
 * When the gallery pager settles on a page, records that position as the activity's current index
 * and then has the activity show that page.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.gallery.touchwedgit.PageSelectListener;

class GalleryPageChangeListener implements PageSelectListener {
    final GalleryUrlActivity activity;

    GalleryPageChangeListener(GalleryUrlActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(final int position) {
        activity.currentIndex = position;
        activity.showPage(position);
    }
}
