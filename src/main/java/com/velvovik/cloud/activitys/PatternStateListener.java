/*
 * Keeps the lock pattern screen's prompt, display mode, button and stored pattern in step with the
 * drawing gestures under each of the three intent actions: create, compare and verify. Start and
 * clear both cancel any pending clearPatternRunnable, so a delayed clear cannot wipe a new
 * drawing. A finished drawing goes to createPattern or comparePattern, and in create mode
 * buttonCommand decides whether the first recorded drawing is discarded.
 */
package com.velvovik.cloud.activitys;

import bratania.android.lockpattern.widget.LockPatternView;

import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;
import java.util.List;

class PatternStateListener implements LockPatternView.OnPatternListener {
    final LockPatternActivity activity;

    PatternStateListener(final LockPatternActivity activity) {
        this.activity = activity;
    }

    /**
     * Single cells need no handling; only start, clear and completion update the screen.
     */
    @Override
    public void onPatternCellAdded(final List<LockPatternView.Cell> list) {
    }

    // Pattern cleared.
    @Override
    public void onPatternCleared() {
        this.activity.lockPatternView.removeCallbacks(activity.clearPatternRunnable);
        if (LockPatternActivity.ACTION_CREATE_PATTERN.equals(this.activity.getIntent()
                .getAction())) {
            this.activity.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            this.activity.confirmButton.setEnabled(false);
            // In the CONTINUE stage no first pattern is kept yet, so the extra is dropped and the
            // user is asked to draw. After Continue, the recorded pattern stays and the prompt
            // asks for the redraw.
            if (this.activity.buttonCommand == PatternStage.CONTINUE) {
                this.activity.getIntent().removeExtra(
                        LockPatternActivity.EXTRA_PATTERN);
                this.activity.infoTextView.setText(R.string.alp_42447968_msg_draw_an_unlock_pattern);
            } else {
                this.activity.infoTextView.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
            }
        } else if (LockPatternActivity.ACTION_COMPARE_PATTERN
                .equals(this.activity.getIntent().getAction())) {
            this.activity.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
            this.activity.infoTextView.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
        } else if (LockPatternActivity.ACTION_VERIFY_PATTERN
                .equals(this.activity.getIntent().getAction())) {
            this.activity.infoTextView.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
            // In verify mode the expected pattern is read as a cell list and replayed in Animate
            // mode, so each clear starts the demonstration again.
            final ArrayList parcelableArrayListExtra = this.activity
                    .getIntent()
                    .getParcelableArrayListExtra(
                            LockPatternActivity.EXTRA_PATTERN);
            this.activity.lockPatternView.setPattern(LockPatternView.DisplayMode.Animate, parcelableArrayListExtra);
        }
    }

    // Pattern drawn.
    @Override
    public void onPatternDetected(final List<LockPatternView.Cell> list) {
        // A drawing under any action other than the three handled here is ignored.
        if (LockPatternActivity.ACTION_CREATE_PATTERN.equals(this.activity.getIntent().getAction())) {
            this.activity.createPattern(list);
        } else if (LockPatternActivity.ACTION_COMPARE_PATTERN.equals(this.activity
                .getIntent().getAction())) {
            this.activity.comparePattern(list);
        } else if (LockPatternActivity.ACTION_VERIFY_PATTERN.equals(this.activity
                .getIntent().getAction())) {
            // Detections while the view is still in Animate mode for the replay are ignored;
            // comparison happens only after the mode has changed.
            if (LockPatternView.DisplayMode.Animate.equals(this.activity.lockPatternView
                    .getDisplayMode())) {
                return;
            }
            this.activity.comparePattern(list);
        }
    }

    // Pattern started.
    @Override
    public void onPatternStart() {
        this.activity.lockPatternView.removeCallbacks(this.activity.clearPatternRunnable);
        // Resetting to Correct removes a Wrong display left from a failed attempt.
        this.activity.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
        if (LockPatternActivity.ACTION_CREATE_PATTERN.equals(this.activity.getIntent()
                .getAction())) {
            this.activity.infoTextView.setText(R.string.alp_42447968_msg_release_finger_when_done);
            this.activity.confirmButton.setEnabled(false);
            // Starting a new drawing before Continue discards the previously recorded first
            // pattern, so an earlier drawing cannot be confirmed by mistake.
            if (this.activity.buttonCommand == PatternStage.CONTINUE) {
                this.activity.getIntent().removeExtra(
                        LockPatternActivity.EXTRA_PATTERN);
            }
        } else if (LockPatternActivity.ACTION_COMPARE_PATTERN.equals(this.activity.getIntent().getAction())) {
            this.activity.infoTextView.setText(R.string.alp_42447968_msg_draw_pattern_to_unlock);
        } else if (LockPatternActivity.ACTION_VERIFY_PATTERN.equals(this.activity.getIntent().getAction())) {
            this.activity.infoTextView.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
        }
    }
}
