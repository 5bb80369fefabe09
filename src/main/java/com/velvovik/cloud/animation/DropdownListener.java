/*
 * Callbacks from AnimationFrameLayout to its list about drops, collapses and resize animations.
 */
package com.velvovik.cloud.animation;

public interface DropdownListener {
   void onBeforeDrop(AnimationFrameLayout layout);

   void clearExpanded();

   void onAnimationStarted();

   void onAnimationFinished();
}
