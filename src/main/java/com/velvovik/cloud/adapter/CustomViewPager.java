/*
 * When the flag set by setHorizontalScrollEnable is false, both touch hooks return false. The
 * pager then neither takes nor consumes touches, and its children receive them.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * ViewPager whose horizontal swiping can be switched off.
 */

public class CustomViewPager extends ViewPager {

    /**
     * Starts true, so paging works until it is switched off.
     */
    private boolean horizontalScrollEnabled = true;

    private boolean touchEnabled = true;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (this.horizontalScrollEnabled) {

            // let the pager track single-pointer down/move events before a child consumes them
            if (event.getPointerCount() == 1 && (event.getAction() == MotionEvent.ACTION_DOWN || event.getAction() == MotionEvent.ACTION_MOVE)) {
                try {
                    // Any IllegalArgumentException from the pager's own touch handling is caught
                    // and printed, so the intercept check below still runs.
                    super.onTouchEvent(event);
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                }
            }
            return super.onInterceptTouchEvent(event);
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Returning false while disabled means the pager does not consume the gesture.
        return this.horizontalScrollEnabled ? super.onTouchEvent(event) : false;
    }

    public void setHorizontalScrollEnable(boolean enable) {
        this.horizontalScrollEnabled = enable;
    }
}
