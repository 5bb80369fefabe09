/*
 * Turns a newly drawn pattern into its stored form on a background thread, saves it in the
 * activity's intent under EXTRA_PATTERN and enables the button so the user can continue.
 * PatternConfirmTask later compares the redrawn pattern against this value, and
 * PatternButtonClickListener reads it on the final click.
 */
package com.velvovik.cloud.activitys;

import android.content.Context;
import android.view.View;

import bratania.android.lockpattern.settings.HideViewTask;
import bratania.android.lockpattern.widget.LockPatternUtils;

import com.velvovik.yunku.cywp.R;

import java.util.List;

class PatternRecordTask extends HideViewTask<Void, Void, Object> {
    final LockPatternActivity activity;
    final List list;

    PatternRecordTask(final LockPatternActivity activity, final Context context, final View animView, final List getPattern) {
        super(context, animView);
        this.activity = activity;
        this.list = getPattern;
    }

    // Converts the drawn pattern to the form kept in the intent, encrypted when an encrypter is set.
    protected Object computePattern(final Void... array) {
        if (this.activity.encrypter != null) {
            return this.activity.encrypter.encrypt(activity, list);
        }
        return LockPatternUtils.patternToSha1(this.list).toCharArray();
    }

    @Override
    protected Object doInBackground(final Void... params) {
        return this.computePattern(params);
    }

    protected void onPostExecute(final Object o) {
        super.onPostExecute(o);
        // The result is cast to char[], so encrypt must return one as well; the new value replaces
        // any pattern stored before.
        this.activity.getIntent().putExtra(LockPatternActivity.EXTRA_PATTERN,
                (char[]) o);
        this.activity.infoTextView.setText(R.string.alp_42447968_msg_pattern_recorded);
        this.activity.confirmButton.setEnabled(true);
    }
}
