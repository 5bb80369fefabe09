/*
 * Trims one side of the space it is offered so the preview keeps the ratio set by setAspectRatio,
 * then measures its children at that exact size. Until a ratio is set, it measures like a plain
 * FrameLayout.
 */
package com.velvovik.cloud.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Keeps the preview at the picture's aspect ratio (width / height) inside the space it is given.
 */
public class PreviewFrameLayout extends FrameLayout
{
    private double aspectRatio;

    public PreviewFrameLayout(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setAspectRatio(double ratio)
    {
        if (ratio <= 0.0) throw new IllegalArgumentException();

        // A layout pass is requested only when the ratio really changes.
        if (aspectRatio != ratio)
        {
            aspectRatio = ratio;
            requestLayout();
        }
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec)
    {
        int width = MeasureSpec.getSize(widthSpec);
        int height = MeasureSpec.getSize(heightSpec);

        // A size of zero is passed on unchanged.
        if (aspectRatio > 0 && width > 0 && height > 0)
        {
            // Example with a ratio of 4/3: for 1000x600, 1000 > 800, so width becomes 800. For
            // 600x1000, 600 <= 1333, so height becomes (int)(450 + .5) = 450.
            if (width > height * aspectRatio)
            {
                width = (int) (height * aspectRatio + .5);
            }
            else
            {
                height = (int) (width / aspectRatio + .5);
            }
            widthSpec = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
            heightSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthSpec, heightSpec);
    }
}
