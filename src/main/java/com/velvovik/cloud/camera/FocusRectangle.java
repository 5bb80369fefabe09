package com.velvovik.cloud.camera;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import com.velvovik.yunku.cywp.R;

/**
 * Draws the focus frame (focus_rect_width x focus_rect_height) at the given position: white while
 * focusing, green on success, red on failure, nothing when cleared.
 */
public class FocusRectangle extends View
{
    private final Paint paint = new Paint();
    private int left;
    private int top;
    private boolean visible;

    public FocusRectangle(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(3 * context.getResources().getDisplayMetrics().density);
    }

    /**
     * Without focus-area support the camera focuses on the centre, so the frame stays at the given
     * (centred) position either way.
     */
    public void setPosition(int left, int top, boolean areaSupported)
    {
        this.left = left;
        this.top = top;
        invalidate();
    }

    public void showFocusing()
    {
        show(Color.WHITE);
    }

    public void showSuccess()
    {
        show(Color.GREEN);
    }

    public void showFail()
    {
        show(Color.RED);
    }

    public void clear()
    {
        visible = false;
        invalidate();
    }

    private void show(int color)
    {
        paint.setColor(color);
        visible = true;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas)
    {
        super.onDraw(canvas);
        if (visible)
        {
            int w = getResources().getDimensionPixelSize(R.dimen.focus_rect_width);
            int h = getResources().getDimensionPixelSize(R.dimen.focus_rect_height);
            canvas.drawRect(left, top, left + w, top + h, paint);
        }
    }
}
