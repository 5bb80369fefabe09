/*
 * Shows a badge with the stored push-message count and hides itself when the count is zero or
 * less. refresh reads the count from AppConfig on every call. The badge text therefore changes
 * only when refresh is called after onFinishInflate has found the text view.
 */
package com.velvovik.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvovik.library.AppConfig;
import com.velvovik.yunku.cywp.R;

public class MessageFlagView extends RelativeLayout
{
    private TextView flagText;
    private Context context;

    public MessageFlagView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
        this.context = context;
    }

    public MessageFlagView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
        this.context = context;
    }

    public MessageFlagView(Context context)
    {
        super(context);
        this.context = context;
    }

    private void findViews()
    {
        flagText = (TextView) findViewById(R.id.message_flag_tv);
    }

    public void refresh()
    {
        int pushCount = AppConfig.getPushMessageCount(context);
        // Zero or negative counts hide the badge; 1 to 99 show as digits; 100 or more show 99+.
        if (pushCount > 0)
        {
            flagText.setVisibility(VISIBLE);
            if (pushCount > 99)
            {
                flagText.setText("99+");
            }
            else
            {
                flagText.setText(pushCount + "");
            }
        }
        else
        {
            flagText.setVisibility(GONE);
        }
    }

    @Override
    protected void onFinishInflate()
    {
        super.onFinishInflate();
        findViews();
    }
}
