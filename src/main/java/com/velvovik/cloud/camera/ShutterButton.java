package com.velvovik.cloud.camera;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * Reports pressing and releasing as a half-press and a click as the shutter. The release is posted
 * so that it reaches the listener after the click, which is posted by the touch handling first.
 */
public class ShutterButton extends ImageView
{
    private ShutterButtonListener listener;
    private boolean oldPressed;

    public ShutterButton(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public void setOnShutterButtonListener(ShutterButtonListener listener)
    {
        this.listener = listener;
    }

    @Override
    protected void drawableStateChanged()
    {
        super.drawableStateChanged();
        final boolean pressed = isPressed();
        if (pressed != oldPressed)
        {
            oldPressed = pressed;
            if (pressed)
            {
                callHalfPress(true);
            }
            else
            {
                post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        callHalfPress(false);
                    }
                });
            }
        }
    }

    private void callHalfPress(boolean pressed)
    {
        if (listener != null)
        {
            listener.onShutterHalfPress(this, pressed);
        }
    }

    @Override
    public boolean performClick()
    {
        boolean result = super.performClick();
        if (listener != null)
        {
            listener.onShutterClick(this);
        }
        return result;
    }
}
