/*
 * Tracks a hide animation on an AnimationView, setting its shared busy flag when the animation
 * starts and clearing it when it ends.
 */
package com.velvovik.cloud.views;

import android.view.View;
import android.view.animation.Animation;

class AnimationHideListener implements Animation.AnimationListener
{
	final AnimationView owner;

	AnimationHideListener(AnimationView owner)
	{
		this.owner = owner;
	}

	public void onAnimationEnd(Animation animation)
	{
		// Hiding only at the end keeps the view on screen while it slides out.
		owner.setVisibility(View.GONE);
		owner.isAnimating = false;
	}

	public void onAnimationRepeat(Animation animation)
	{
	}

	public void onAnimationStart(Animation animation)
	{
		owner.isAnimating = true;
	}
}
