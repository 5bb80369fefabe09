/*
 * Checks a new name as it is typed in the rename dialog. It shows a hint for disallowed characters
 * or an invalid folder name. It enables the fragment's rename button only for an acceptable name
 * that differs from the original.
 */
package com.velvovik.cloud.fragmentitem;

import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import com.velvovik.library.util.DensityUtil;
import com.velvovik.yunku.cywp.R;

class NameTextWatcher implements TextWatcher {
    private final String originalName;
    private final FileListFragment fragment;
    private final TextView hintView;

    NameTextWatcher(FileListFragment fragment, String originalName, TextView hintView) {
        this.fragment = fragment;
        this.originalName = originalName;
        this.hintView = hintView;
    }

    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        boolean hasSpecialChar = DensityUtil.containsSpecialChar(s.toString());
        boolean invalidFolderName = DensityUtil.isInvalidFolderName(s.toString());
        // The comparison ignores case, so changing only letter case, for example Report to report,
        // still counts as the existing name and keeps the button disabled.
        boolean existName = s.toString().toLowerCase().equals(originalName.toLowerCase());
        boolean hasReservedChar = DensityUtil.containsIllegalChar(s);
        // When both apply, the character message wins over the invalid-folder-name message.
        if (hasSpecialChar || hasReservedChar) {
            hintView.setText(R.string.tip_name_contain_special_char);
        } else if (invalidFolderName) {
            hintView.setText(R.string.tip_name_invalid_folder_name);
        }
        hintView.setVisibility(hasSpecialChar || invalidFolderName || hasReservedChar ? View.VISIBLE : View.GONE);
        // All of these conditions must hold for the button to be enabled: no special or reserved
        // characters, a valid folder name, no case-insensitive match with the original, and some
        // text other than spaces. A name of only spaces stays disabled.
        fragment.renameButton.setEnabled(
                !originalName.equals(s.toString()) &&
                        !hasSpecialChar &&
                        !hasReservedChar &&
                        s.length() > 0 &&
                        (!invalidFolderName) &&
                        (!existName) &&
                        !TextUtils.isEmpty(s.toString().trim()));
    }

    public void afterTextChanged(Editable s) {
    }
}
