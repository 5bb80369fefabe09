/*
 * Checks a drawn lock pattern: doInBackground runs the check and onPostExecute applies the result.
 * verifyPattern picks the comparison from the activity intent's action: compare with a saved
 * pattern, verify against a list in the intent, or fail for any other action. onPostExecute
 * finishes the activity on a match. Otherwise it counts the retry, updates the screen, and ends
 * with state 2 once maxRetries is reached.
 */
package com.velvovik.cloud.activitys;

import android.content.Context;
import android.view.View;

import bratania.android.lockpattern.settings.HideViewTask;
import bratania.android.lockpattern.settings.SystemPrefs;
import bratania.android.lockpattern.widget.LockPatternUtils;
import bratania.android.lockpattern.widget.LockPatternView;

import com.velvovik.library.AppConfig;
import com.velvovik.yunku.cywp.R;

import java.util.Arrays;
import java.util.List;

class LockPatternVerifyTask extends HideViewTask<Void, Void, Object>
{
    private final LockPatternActivity activity;
    /**
     * The drawn pattern as a raw List, compared with equals against lists from the decrypter or
     * the intent.
     */
    private final List pattern;

    LockPatternVerifyTask(LockPatternActivity activity, Context context, View notifyTarget, List pattern)
    {
        super(context, notifyTarget);

        this.activity = activity;
        this.pattern = pattern;
    }

    protected Object verifyPattern(Void... params)
    {
        if (LockPatternActivity.ACTION_COMPARE_PATTERN.equals(this.activity.getIntent().getAction()))
        {
            // Fall back to the stored pattern when none was passed in
            char[] savedPattern = this.activity.getIntent().getCharArrayExtra(LockPatternActivity.EXTRA_PATTERN);
            // A pattern passed in the intent takes priority over the one read with getPattern.
            if (savedPattern == null) savedPattern = SystemPrefs.getPattern(activity);
            // With no saved pattern in either place, the method falls through to false.
            if (savedPattern != null)
            {
                // With an encrypter set, the drawn list is compared with its decrypt result for the
                // saved pattern. Otherwise the saved chars are compared with the chars of
                // patternToSha1's result.
                if (this.activity.encrypter != null)
                    return this.pattern.equals(this.activity.encrypter.decrypt(this.activity, savedPattern));

                return Arrays.equals(savedPattern, LockPatternUtils.patternToSha1(this.pattern).toCharArray());
            }
        } else if (LockPatternActivity.ACTION_VERIFY_PATTERN
                .equals(this.activity.getIntent().getAction()))
            return this.pattern.equals(this.activity.getIntent().getParcelableArrayListExtra(LockPatternActivity.EXTRA_PATTERN));

        return false;
    }

    @Override
    protected Object doInBackground(Void... params) {
        return verifyPattern(params);
    }

    @Override
    protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        // verifyPattern returns a boxed boolean on every path, so the cast holds.
        if ((Boolean) result) {
            AppConfig.setPasswordErrorCount(activity, 0);
            this.activity.finishWithResult(null);
        } else {
            // Example with maxRetries 5: the third failure sets retryCount to 3, shows the wrong
            // mode and the try-again text with 2, and clears the pattern after 1000 ms. The fifth
            // failure reaches 5 and calls finishWithState(2).
            this.activity.retryCount = this.activity.retryCount + 1;
            // The retry count is put into intentResult on every failure, before the limit check,
            // so the final result carries it too.
            this.activity.intentResult.putExtra(LockPatternActivity.EXTRA_RETRY_COUNT, activity.retryCount);


            this.activity.retryTipView.setVisibility(View.VISIBLE);
            if (this.activity.retryCount >= this.activity.maxRetries) {
                this.activity.finishWithState(2);
            } else {
                this.activity.lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                this.activity.infoTextView.setText(String.format(this.activity.getResources().getString(R.string.alp_42447968_msg_try_again), new Object[] { Integer.valueOf(this.activity.maxRetries - this.activity.retryCount) }));
                this.activity.lockPatternView.postDelayed(this.activity.clearPatternRunnable, 1000L);
                // Only a failure below the limit saves the retry count through AppConfig; a match
                // resets it to 0.
                AppConfig.setPasswordErrorCount(activity, activity.retryCount);
            }
        }
    }
}
