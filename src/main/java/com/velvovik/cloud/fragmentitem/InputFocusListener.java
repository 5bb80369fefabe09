/*
 * Hides the soft keyboard for the chat input field whenever the watched view loses focus. Gaining
 * focus does nothing.
 */
package com.velvovik.cloud.fragmentitem;

import android.view.View;

import com.velvovik.library.util.DensityUtil;

class InputFocusListener implements View.OnFocusChangeListener {
    private final ChatFragment fragment;

    InputFocusListener(ChatFragment fragment) {
        this.fragment = fragment;
    }

    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) {
            DensityUtil.hideKeyboard(fragment.getActivity(), fragment.editText);
        }
    }
}
