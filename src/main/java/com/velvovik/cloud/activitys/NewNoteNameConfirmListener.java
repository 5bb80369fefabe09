/*
 * Confirms the name for a new note. It builds the file name and rejects it if the sync store
 * already has that path in the current mount; otherwise it points the activity's note at a temp
 * file of that name, saves it and closes the dialog.
 */
package com.velvovik.cloud.activitys;

import android.app.Dialog;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.velvovik.library.dialog.ButtonCallback;
import com.velvovik.library.net.SyncFileStore;
import com.velvovik.library.util.PathUtil;
import com.velvovik.yunku.cywp.R;

import java.io.File;

class NewNoteNameConfirmListener implements ButtonCallback {
    final EditText nameInput;
    final TextView errorView;
    final String folderPath;
    final GKNoteEditorActivity activity;

    NewNoteNameConfirmListener(GKNoteEditorActivity activity,
                               EditText nameInput, TextView errorView, String folderPath) {
        this.activity = activity;
        this.nameInput = nameInput;
        this.errorView = errorView;
        this.folderPath = folderPath;
    }

    @Override
    public void onClick(Dialog dialog) {
        String fileName = null;
        // Empty input uses the hint as it is, with no extension added; typed text gets .gknote
        // appended, so "plan" becomes "plan.gknote".
        if (TextUtils.isEmpty(nameInput.getText().toString())) {
            fileName = nameInput.getHint().toString();
        } else {
            fileName = nameInput.getText().toString() + ".gknote";
        }
        // The duplicate check uses the activity's folderPath, while saveNote below receives the
        // folderPath given to this listener.
        String realPath = activity.folderPath + fileName;
        if (SyncFileStore.getInstance()
                .hasPath(realPath, activity.mountId)) {
            // On a duplicate the dialog stays open so the user can choose another name.
            errorView.setVisibility(View.VISIBLE);
            errorView.setText(R.string.tip_same_file_name_exist);
        } else {
            activity.noteUri = Uri.fromFile(new File(PathUtil.getTempDir() + fileName));
            activity.saveNote(false, folderPath);
            dialog.dismiss();
        }
    }
}
