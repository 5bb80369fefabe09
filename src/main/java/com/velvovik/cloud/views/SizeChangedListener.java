/*
 * Receives a view's new and previous width and height.
 */
package com.velvovik.cloud.views;

public interface SizeChangedListener
{
    public void onSizeChanged(int w, int h, int oldw, int oldh);
}
