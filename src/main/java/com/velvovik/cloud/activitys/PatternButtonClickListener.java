/*
 * Handles the main button of LockPatternActivity, whose meaning depends on the intent action. In
 * create mode it works in two steps: the first click asks the user to redraw, and the second saves
 * and returns the recorded pattern. In compare mode it sends the optional forgot-pattern
 * PendingIntent and finishes with state 3. Under any other action the click does nothing.
 */
package com.velvovik.cloud.activitys;

import android.app.PendingIntent;
import android.util.Log;
import android.view.View;

import com.velvovik.yunku.cywp.R;

class PatternButtonClickListener implements View.OnClickListener {
    final LockPatternActivity activity;

    PatternButtonClickListener(final LockPatternActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(final View view) {
        if (LockPatternActivity.ACTION_CREATE_PATTERN.equals(this.activity
                .getIntent().getAction())) {
            // buttonCommand moves from CONTINUE to DONE here, so the next click takes the else
            // branch. The view is cleared and the button disabled until the redraw has been
            // matched.
            if (this.activity.buttonCommand == PatternStage.CONTINUE) {
                this.activity.buttonCommand = PatternStage.DONE;
                this.activity.lockPatternView.clearPattern();
                this.activity.infoTextView.setText(R.string.alp_42447968_msg_redraw_pattern_to_confirm);
                this.activity.confirmButton.setText(R.string.alp_42447968_cmd_confirm);
                this.activity.confirmButton.setEnabled(false);
            } else {
                // The pattern read here is the value PatternRecordTask stored under EXTRA_PATTERN
                // in the intent.
                final char[] charArrayExtra = this.activity.getIntent()
                        .getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
                // The pattern is saved only when autoSavePattern is set; finishWithResult gets it
                // either way.
                if (this.activity.autoSavePattern) {
                    bratania.android.lockpattern.settings.SystemPrefs.setPattern(this.activity, charArrayExtra);
                }
                this.activity.finishWithResult(charArrayExtra);
            }
        } else if (LockPatternActivity.ACTION_COMPARE_PATTERN.equals(activity
                .getIntent().getAction())) {
            // Declared before the try so the log line can still show it when getParcelableExtra
            // throws.
            PendingIntent pendingIntent = null;
            // A failure to send is logged and swallowed, so finishWithState(3) still runs.
            try {
                pendingIntent = this.activity.getIntent().getParcelableExtra(
                        LockPatternActivity.EXTRA_PENDING_INTENT_FORGOT_PATTERN);
                if (pendingIntent != null) {
                    pendingIntent.send();
                }
            } catch (Throwable t) {
                Log.e(LockPatternActivity.TAG, "Error sending pending intent: "
                        + pendingIntent, t);
            }
            this.activity.finishWithState(3);
        }
    }
}
