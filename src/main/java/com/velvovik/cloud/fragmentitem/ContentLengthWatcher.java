/*
 * Caps a chat message at 800 characters and enables ChatFragment's send button only while the text
 * is sendable.
 */
package com.velvovik.cloud.fragmentitem;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;

import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

class ContentLengthWatcher implements TextWatcher {

    final ChatFragment fragment;

    ContentLengthWatcher(ChatFragment chatFragment) {
        fragment = chatFragment;
    }

    @Override
    public void afterTextChanged(Editable editable) {
        // Pasting 850 characters shows the limit toast and deletes characters 800 to 850, which
        // leaves exactly 800.
        if (editable.length() > 800) {
            MessageUtil.showToast(fragment.getActivity(), String.format(fragment.getString(R.string.tip_content_limit), 800));
            editable.delete(800, editable.length());
        }
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Whitespace-only text such as "   " has length 3 but trims to empty, so the button stays
        // disabled.
        fragment.sendButton.setEnabled(s.length() > 0 && !TextUtils.isEmpty(s.toString().trim()) && s.length() <= 800);
    }
}
