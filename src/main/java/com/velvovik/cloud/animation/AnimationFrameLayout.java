/*
 * Row frame that switches its height between the dropped and original list item sizes, either by
 * setting its layout params at once or through a 300 ms ResizeAnimation. The animating flag, set
 * and cleared by FrameAnimationListener, makes drop and restore ignore calls while an animation
 * runs. Each call also marks the dropdown button selected or not. A DropdownListener is told
 * before an animated drop and when a restore should clear the expanded position.
 */
package com.velvovik.cloud.animation;

import android.content.Context;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.widget.FrameLayout;

import com.velvovik.yunku.cywp.R;

public class AnimationFrameLayout extends FrameLayout {
   /**
    * Set through setListener; drop and restore check it for null before use.
    */
   DropdownListener listener;
   boolean animating = false;
   private Animation.AnimationListener animationListener = new FrameAnimationListener(this);

   public AnimationFrameLayout(Context context) {
      super(context);
   }

   public AnimationFrameLayout(Context context, AttributeSet attrs) {
      super(context, attrs);
   }

   public AnimationFrameLayout(Context context, AttributeSet attrs, int defStyle) {
      super(context, attrs, defStyle);
   }

   /**
    * The animated path notifies the listener first, so that another expanded row can collapse, and
    * resizes from the frame's current size.
    */
   public void drop(boolean animated) {
      if(!this.animating) {
         int resizeAnimation = this.getResources().getDimensionPixelSize(R.dimen.dropped_list_item_size);
         if(animated) {
            if(this.listener != null) {
               this.listener.onBeforeDrop(this);
            }

            ResizeAnimation resizeAnimation1 = new ResizeAnimation(this, (float)this.getWidth(), (float)this.getHeight(), (float)this.getWidth(), (float)resizeAnimation);
            resizeAnimation1.setAnimationListener(this.animationListener);
            this.startAnimation(resizeAnimation1);
         } else {
            this.getLayoutParams().height = resizeAnimation;
            this.requestLayout();
         }

         this.findViewById(R.id.file_item_dropdown_btn).setSelected(true);
      }

   }

   public void restore(boolean animated, boolean dropdown) {
      if(!this.animating) {
         int itemHeight = this.getResources().getDimensionPixelSize(R.dimen.origin_list_item_size);
         if(animated) {
            ResizeAnimation resizeAnimation = new ResizeAnimation(this, (float)this.getWidth(), (float)this.getHeight(), (float)this.getWidth(), (float)itemHeight);
            resizeAnimation.setAnimationListener(this.animationListener);
            this.startAnimation(resizeAnimation);
         } else {
            this.getLayoutParams().height = itemHeight;
            this.requestLayout();
         }

         // Only a restore that asks for dropdown clears the listener's expanded position; the
         // adapter's recycling path passes false so that the position stays with the row that owns
         // it.
         if(this.listener != null && dropdown) {
            this.listener.clearExpanded();
         }

         this.findViewById(R.id.file_item_dropdown_btn).setSelected(false);
      }

   }

   /**
    * Compares the laid-out height exactly, so a row in mid-animation reports false.
    */
   public boolean isDropped() {
      return this.getHeight() == this.getResources().getDimensionPixelSize(R.dimen.dropped_list_item_size);
   }

   public void restoreWithAnimation() {
      this.restore(true, true);
   }

   public void dropWithAnimation() {
      this.drop(true);
   }

   public void setListener(DropdownListener listener) {
      this.listener = listener;
   }
}
