/*
 * Tracks a show animation on an AnimationView, setting its shared busy flag when the animation
 * starts and clearing it when it ends.
 */
package com.velvovik.cloud.views;

import android.view.View;
import android.view.animation.Animation;

class AnimationShowListener implements Animation.AnimationListener
{

	final AnimationView owner;

	AnimationShowListener(AnimationView owner)
	{
		this.owner = owner;
	}

	public void onAnimationEnd(Animation animation)
	{
		owner.isAnimating = false;
	}

	public void onAnimationRepeat(Animation animation)
	{
	}

	public void onAnimationStart(Animation animation)
	{
		// Visibility must change at the start so the slide-in is drawn, since show() only begins
		// from GONE.
		owner.setVisibility(View.VISIBLE);
		owner.isAnimating = true;
	}
}
