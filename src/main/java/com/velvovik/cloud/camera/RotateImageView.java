package com.velvovik.cloud.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * An ImageView whose content is drawn turned back by the given degree, so icons stay upright when
 * the device is rotated.
 */
public class RotateImageView extends ImageView
{
    private int degree;

    public RotateImageView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public RotateImageView(Context context)
    {
        super(context);
    }

    public void setDegree(int degree)
    {
        degree = degree >= 0 ? degree % 360 : degree % 360 + 360;
        if (degree != this.degree)
        {
            this.degree = degree;
            invalidate();
        }
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        canvas.save();
        canvas.rotate(-degree, getWidth() / 2f, getHeight() / 2f);
        super.onDraw(canvas);
        canvas.restore();
    }
}
