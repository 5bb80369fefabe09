/*
 * Keeps an input dialog's OK button and text length in step with a character limit. onTextChanged
 * enables OK only for text that is not blank after trimming and at most limit characters long.
 * afterTextChanged shows a message with the limit formatted in and cuts the excess. Example: limit
 * 5 and pasting "abcdefg" disables OK, then deletes "fg", and that deletion re-enables OK for
 * "abcde".
 */
package com.velvovik.library.dialog;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.velvovik.library.StringRes;
import com.velvovik.library.util.MessageUtil;

class LimitTextWatcher implements TextWatcher {

    final AlertDialogBuilder builder;
    final int limit;

    LimitTextWatcher(AlertDialogBuilder builder, int limit){
        this.builder = builder;
        this.limit = limit;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        builder.getOkButton().setEnabled(s.length() > 0 && !TextUtils.isEmpty(s.toString().trim()) && s.length() <= limit);
    }

    @Override
    public void afterTextChanged(Editable s) {
        if(s.length() > limit){
            MessageUtil.showMessage(builder.context, String.format(builder.context.getString(StringRes.tip_content_limit), limit));
            s.delete(limit, s.length());
        }
    }
}
