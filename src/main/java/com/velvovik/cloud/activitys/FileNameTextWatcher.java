/*
 * Validates a name as it is typed. Text with special characters, blank text or an invalid folder
 * name shows a matching hint and disables the confirm button; valid text hides the hint and
 * enables the button.
 */
package com.velvovik.cloud.activitys;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.velvovik.library.util.DensityUtil;
import com.velvovik.yunku.cywp.R;

class FileNameTextWatcher implements TextWatcher {
    final TextView hintView;
    final Button confirmButton;
    final GKNoteEditorActivity activity;

    FileNameTextWatcher(GKNoteEditorActivity activity, TextView hintView,
                        Button confirmButton) {
        this.activity = activity;
        this.hintView = hintView;
        this.confirmButton = confirmButton;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        boolean isRoot = false;
        boolean hasChar = DensityUtil.containsSpecialChar(s
                .toString());
        boolean isSpace = DensityUtil.isBlank(s);
        isRoot = DensityUtil.isInvalidFolderName(s.toString());

        // Special-character and blank input share one message and take priority, so the
        // folder-name message appears only when neither applies. For valid text the previous
        // message text is left in place but hidden.
        if (hasChar || isSpace) {
            hintView.setText(R.string.tip_name_contain_special_char);
        } else if (isRoot) {
            hintView.setText(R.string.tip_name_invalid_folder_name);
        }

        hintView.setVisibility(hasChar | isRoot | isSpace ? View.VISIBLE
                : View.GONE);

        confirmButton.setEnabled(!hasChar && !isSpace && !isRoot);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
