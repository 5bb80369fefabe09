/*
 * Validates a name as it is typed and keeps the create-folder button's enabled state in step with
 * the result.
 */
package com.velvovik.cloud.fragmentitem;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.velvovik.library.util.DensityUtil;
import com.velvovik.yunku.cywp.R;

class NameValidationWatcher implements TextWatcher {

    final FileListFragment fragment;
    final TextView errorView;

    NameValidationWatcher(FileListFragment fileListFragment, TextView errorView) {
        fragment = fileListFragment;
        this.errorView = errorView;
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean isKWFormatError = DensityUtil.containsSpecialChar(s.toString());
        boolean isKWLengthError = DensityUtil.isInvalidName(s);
        boolean isInvitedName = DensityUtil.isReservedFolderName(s.toString());

        // A special character or an invalid length shows the same message. The reserved-name
        // message appears only when neither of those errors is present.
        if (isKWFormatError || isKWLengthError) {
            errorView.setText(R.string.tip_name_contain_special_char);
        } else if (isInvitedName) {
            errorView.setText(R.string.tip_name_invalid_folder_name);
        }
        // The error view is hidden only when all three checks pass. Its text is not cleared, so
        // the last message stays behind the hidden view.
        errorView.setVisibility(isKWFormatError || isInvitedName || isKWLengthError ? View.VISIBLE : View.GONE);

        // Text such as "   " shows no error but still disables the button, because it trims to
        // empty.
        fragment.newFolderButton.setEnabled(!isKWFormatError && !isKWLengthError && !TextUtils.isEmpty(s.toString().trim()) && !isInvitedName && s.length() > 0);
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void afterTextChanged(Editable s) {

    }
}
