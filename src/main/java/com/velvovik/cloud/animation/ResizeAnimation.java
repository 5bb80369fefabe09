/*
 * Animation that moves a view's layout width and height linearly from start to target values over
 * 300 ms, requesting a layout on every frame.
 */
package com.velvovik.cloud.animation;

import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;

public class ResizeAnimation extends Animation {
    private float targetHeight;
    private float targetWidth;
    private float startHeight;
    private float startWidth;
    private View view;

    public ResizeAnimation(View view, float startWidth, float startHeight, float targetWidth, float targetHeight) {
        this.targetHeight = targetHeight;
        this.targetWidth = targetWidth;
        this.startHeight = startHeight;
        this.startWidth = startWidth;
        this.view = view;
        this.setDuration(300L);
    }

    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // For example, start height 100 and target 200 at interpolated time 0.25 give 125; the int
        // cast below truncates any fraction.
        float height = this.startHeight + (this.targetHeight - this.startHeight) * interpolatedTime;
        float width = this.startWidth + (this.targetWidth - this.startWidth) * interpolatedTime;
        ViewGroup.LayoutParams p = this.view.getLayoutParams();
        p.height = (int)height;
        p.width = (int)width;
        this.view.requestLayout();
    }
}
