/*
 * Forwards each size change of this ListView to one optional SizeChangedListener after the normal
 * handling.
 */
package com.velvovik.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

public final class MessageListView extends ListView
{
    private SizeChangedListener sizeListener;

    public MessageListView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public MessageListView(Context context)
    {
        super(context);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        // The superclass runs first, so the listener sees the list already resized.
        super.onSizeChanged(w, h, oldw, oldh);
        if (sizeListener != null)
        {
            sizeListener.onSizeChanged(w, h, oldw, oldh);
        }
    }

    /**
     * A new listener replaces the old one; passing null stops forwarding.
     */
    public void setOnSizeChangedListener(SizeChangedListener listener)
    {
        this.sizeListener = listener;
    }

}
