/*
 * Decides whether the swipe-to-refresh gesture may start by checking whether the shown list-like
 * child can still scroll upward.
 */
package com.velvovik.cloud.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class EmptyViewSwipeRefreshLayout extends SwipeRefreshLayout
{
	public EmptyViewSwipeRefreshLayout(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}

	public EmptyViewSwipeRefreshLayout(Context context)
	{
		super(context);
	}

	@Override
	public boolean canChildScrollUp()
	{
		ViewGroup listLayoutView = null;
		// The last child that is not an ImageView is the one used, and it must be a ViewGroup or
		// the cast fails.
		for(int i = 0; i < getChildCount(); i++)
		{
			View childView = getChildAt(i);
			if(childView instanceof ImageView)
			{
				continue;
			}
			listLayoutView = (ViewGroup)childView;
		}

		if(listLayoutView == null)
		{
			// With no such child, the refresh gesture is allowed.
			return false;
		}
		// Expects that ViewGroup to hold at least two children; index 1 is checked unless it is
		// GONE, in which case index 0 is used.
		View childView = listLayoutView.getChildAt(1);
		if(childView.getVisibility() == View.GONE)
        {
            childView = listLayoutView.getChildAt(0);
        }
		return ViewCompat.canScrollVertically(childView, -1);
	}
}
