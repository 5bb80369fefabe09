/*
 * LinearLayout that infers soft-keyboard visibility from height changes. On each measure it
 * compares the current height with the new height spec and queues a shown or hidden message on its
 * handler. dispatchKeyboardShown and dispatchKeyboardHidden notify every InputDetectListener in
 * the list.
 */
package com.velvovik.cloud.adapter;

import android.content.Context;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;

public class InputDetectLinearLayout extends LinearLayout {
    private final int keyboardHiddenMsg = 2;
    private final int keyboardShownMsg = 1;
    private Handler handler = new InputDetectHandler(this);
    private ArrayList<InputDetectListener> listeners;

    public InputDetectLinearLayout(Context context) {
        super(context);
        listeners = new ArrayList<InputDetectListener>();
    }

    public InputDetectLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        listeners = new ArrayList<InputDetectListener>();
    }

    final void dispatchKeyboardHidden() {
        for (InputDetectListener listener : listeners) {
            listener.onInputHidden();
        }
    }

    final void dispatchKeyboardShown() {
        for (InputDetectListener listener : listeners) {
            listener.onInputShown();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        // For example, a current height of 1200 with a new spec of 700 means the layout shrank, so
        // message 1 (shown) is queued. Going from 700 to 1200 queues message 2 (hidden), and equal
        // sizes queue nothing.
        int newSpec = View.MeasureSpec.getSize(heightMeasureSpec);
        int h = getHeight();

        //clear handler queue
        handler.removeMessages(keyboardHiddenMsg);
        // Removing both message kinds first leaves only the latest change pending when several
        // measures arrive close together.
        handler.removeMessages(keyboardShownMsg);

        //if layout is smaller than previous,keyboard is shown
        if (h > newSpec) {
            handler.sendEmptyMessage(keyboardShownMsg);
        }
        //if layout is bigger than previous,keyboard is hidden
        else if (h < newSpec) {
            handler.sendEmptyMessage(keyboardHiddenMsg);
        }

        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
