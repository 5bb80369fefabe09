/*
 * Base adapter that tracks at most one expanded row by position, with -1 meaning none, and acts as
 * the DropdownListener for its AnimationFrameLayout rows. expandItem toggles a row, onBeforeDrop
 * collapses the previous row first, and getView makes recycled views match expandedPosition. The
 * animating flag, driven by the animation callbacks, blocks toggling while a resize runs. listView
 * must be set before restoreVisibleItem is reached.
 */
package com.velvovik.cloud.animation;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;

import com.velvovik.yunku.cywp.R;

public class DropdownListAdapter extends BaseAdapter implements DropdownListener {
    protected int expandedPosition = -1;
    protected ListView listView;
    private boolean animating;

    public DropdownListAdapter() {
    }

    @Override
    public void onBeforeDrop(AnimationFrameLayout layout) {
        // Collapse the currently expanded item before another one drops down
        if (this.expandedPosition != -1) {
            this.restoreVisibleItem(true);
        }

    }

    public void expandItem(AnimationFrameLayout layout, int position) {
        if (!this.animating) {
            if (layout.isDropped()) {
                layout.restoreWithAnimation();
            } else {
                layout.dropWithAnimation();
                // This is assigned after the drop starts because the drop first calls
                // onBeforeDrop, which collapses the old row and resets the position to -1;
                // assigning it earlier would make onBeforeDrop look for this row instead of the
                // old one.
                this.expandedPosition = position;
            }

        }
    }

    public void restoreVisibleItem(boolean animated) {
        int firstPos = this.listView.getFirstVisiblePosition();
        int lastPos = this.listView.getLastVisiblePosition();
        if(this.expandedPosition >= firstPos && this.expandedPosition <= lastPos) {
            // Converts the list position to a child index; for example, first visible 10 and
            // expanded 12 give child 2.
            int expandedView = this.expandedPosition - firstPos;
            View view1 = this.listView.getChildAt(expandedView);
            AnimationFrameLayout frame = (AnimationFrameLayout)view1.findViewById(R.id.animation_frame_layout);
            if(frame.isDropped()) {
                frame.restore(animated, true);
            }
        } else {
            // An expanded row scrolled off screen has no child to animate, so only the position is
            // forgotten; getView collapses its view when that view is recycled.
            this.expandedPosition = -1;
        }

    }

    @Override
    public void clearExpanded() {
        this.expandedPosition = -1;
    }

    @Override
    public void onAnimationStarted() {
        this.animating = true;
    }

    @Override
    public void onAnimationFinished() {
        this.animating = false;
    }

    public boolean hasExpandedItem() {
        return this.expandedPosition != -1;
    }

    public int getCount() {
        return 0;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0L;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Recycled views must reflect the expanded state of their new position
        if (convertView != null) {
            AnimationFrameLayout frameLayout = (AnimationFrameLayout)convertView.findViewById(R.id.animation_frame_layout);
            if (this.expandedPosition == position) {
                frameLayout.drop(false);
            } else if (frameLayout.isDropped()) {
                frameLayout.restore(false, false);
            }
        }

        return convertView;
    }
}
