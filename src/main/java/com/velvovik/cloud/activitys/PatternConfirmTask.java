/*
 * Checks on a background thread that the redrawn pattern matches the one held under EXTRA_PATTERN
 * in the intent. With an encrypter, the stored value is decrypted and compared as a cell list;
 * without one, the new pattern is hashed with SHA-1 and compared as characters. The result either
 * enables the confirm button or shows the failure and schedules a clear.
 */
package com.velvovik.cloud.activitys;

import android.content.Context;
import android.view.View;

import bratania.android.lockpattern.settings.HideViewTask;
import bratania.android.lockpattern.widget.LockPatternUtils;
import bratania.android.lockpattern.widget.LockPatternView;

import com.velvovik.yunku.cywp.R;

import java.util.Arrays;
import java.util.List;

class PatternConfirmTask extends HideViewTask<Void, Void, Object> {
    final LockPatternActivity activity;
    final List list;

    PatternConfirmTask(final LockPatternActivity activity, final Context context, final View animView, final List getPattern) {
        super(context, animView);
        this.activity = activity;
        this.list = getPattern;
    }

    // Compares the drawn pattern with the one stored in the intent, decrypting it first when an encrypter is set.
    protected Object checkPattern(final Void... array) {
        // Both branches return a Boolean, which matches the cast in onPostExecute.
        if (this.activity.encrypter != null) {
            return this.list.equals(
                    this.activity.encrypter.decrypt(activity,
                            activity.getIntent().getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN)));
        }
        // Arrays.equals gives false when the extra is missing (null) while the hash is present.
        return Arrays.equals(activity.getIntent().getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN),
                LockPatternUtils.patternToSha1(this.list).toCharArray());
    }

    @Override
    protected Object doInBackground(final Void... params) {
        return this.checkPattern(params);
    }

    protected void onPostExecute(final Object o) {
        super.onPostExecute(o);
        // On a match the user may confirm, and the button stays enabled until a new drawing starts
        // or the pattern is cleared.
        if ((Boolean) o) {
            this.activity.infoTextView.setText(R.string.alp_42447968_msg_your_new_unlock_pattern);
            this.activity.confirmButton.setEnabled(true);
            return;
        }
        this.activity.infoTextView.setText(R.string.msg_redraw_pattern_to_confirm_failed);
        this.activity.confirmButton.setEnabled(false);
        // On a mismatch the drawing is shown as wrong for one second (1000 ms) before
        // clearPatternRunnable clears it.
        this.activity.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
        this.activity.lockPatternView.postDelayed(this.activity.clearPatternRunnable, 1000L);
    }
}
