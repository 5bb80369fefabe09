package com.velvovik.library.gallery.touchwedgit;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.velvovik.library.gallery.item.ZoomImageView;

/**
 * Pager of gallery pages. A pinch or a pan of a zoomed image stays with the image (the pager
 * asks ZoomImageView.canScrollHorizontally before it takes a drag); it pages otherwise.
 */
public class GalleryViewPager extends ViewPager {
    /**
     * The image of the page shown, set by ThumbnailPagerAdapter.
     */
    public ZoomImageView currentImageView;

    public GalleryViewPager(Context context) {
        super(context);
    }

    public GalleryViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // A second finger means a pinch on the image, never a page swipe.
        if (currentImageView != null && event.getPointerCount() > 1) {
            return false;
        }
        return super.onInterceptTouchEvent(event);
    }
}
