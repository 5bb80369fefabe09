/*
 * Watches the member search box on AddMemberActivity. Each change runs a search, and emptying the
 * box resets the search state instead.
 */
package com.velvovik.cloud.activitys;

import android.text.Editable;
import android.text.TextWatcher;

class SearchTextWatcher implements TextWatcher {
    final AddMemberActivity activity;

    SearchTextWatcher(final AddMemberActivity activity) {
        this.activity = activity;
    }

    @Override
    public void afterTextChanged(final Editable editable) {
    }

    @Override
    public void beforeTextChanged(final CharSequence charSequence,
                                  final int start, final int count, final int after) {
    }

    @Override
    public void onTextChanged(final CharSequence charSequence, final int start,
                              final int before, final int count) {
        // Empty text restores the action bar, cancels any running search and clears lastKeyword,
        // then returns without searching.
        if (charSequence != null && charSequence.length() == 0) {
            this.activity.initActionBar();
            if (this.activity.searchTask != null) {
                this.activity.searchTask.cancel(true);
            }
            this.activity.lastKeyword = null;
            return;
        }
        // Every non-empty change, for example each letter typed in "ann", calls searchMembers with
        // the full current text.
        if (charSequence != null) {
            this.activity.searchMembers(charSequence.toString());
        }
    }
}
