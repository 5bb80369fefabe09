/*
 * Slides a message bar in and out and shows the pushed-message count inside it. updateCount fills
 * the count text and then calls show. show and hide each load a slide animation and attach a
 * listener that changes visibility and isAnimating. Both methods check that flag, so neither
 * starts a new animation while one is running.
 */
package com.velvovik.cloud.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.velvovik.library.AppConfig;
import com.velvovik.yunku.cywp.R;

public class AnimationView extends LinearLayout
{
    /**
     * Shared with the two listener classes; true from animation start to animation end.
     */
    boolean isAnimating = false;

    public AnimationView(Context context, AttributeSet attrs, int defStyle)
    {
        super(context, attrs, defStyle);
    }

    public AnimationView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    public AnimationView(Context context)
    {
        super(context);
    }

    private void setText(Context context)
    {
        TextView flag = (TextView) findViewById(R.id.message_text);
        if (flag != null)
        {
            int pushCount = AppConfig.getPushMessageCount(context);
            // Counts 0 to 98 show as digits; 99, larger values and negative values all show as
            // 99+.
            if (pushCount >= 0 && pushCount < 99)
            {
                flag.setText(pushCount + "");
            }
            else
            {
                flag.setText("99+");
            }
        }
    }

	public void hide()
	{
		// Only a fully VISIBLE, idle view can hide, and only a GONE one can show, so an INVISIBLE
		// view is left alone by both.
		if (this.getVisibility() != VISIBLE || isAnimating)
        {
            return;
        }
		
		Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.gk_push_right_out);
		
		this.startAnimation(anim);
		
		anim.setAnimationListener(new AnimationHideListener(this));
	}

	public void updateCount(Context context)
	{
		setText(context);
		show();
	}

	public void show()
	{
		if (this.getVisibility() != GONE || isAnimating)
		{
			return;
		}
		
		Animation anim = AnimationUtils.loadAnimation(this.getContext(), R.anim.gk_push_left_in);
		
		this.startAnimation(anim);
		
		anim.setAnimationListener(new AnimationShowListener(this));
	}
}
