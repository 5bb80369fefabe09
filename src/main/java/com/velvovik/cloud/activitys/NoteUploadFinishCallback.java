/*
 * After a note upload, opens the main view with a request to refresh and jump to the note, then
 * closes the editor. The redirect path is the folder path plus the note's file name, so docs/ and
 * plan.gknote give docs/plan.gknote.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;

import com.velvovik.library.callback.SimpleCallback;
import com.velvovik.library.util.StringUtils;

class NoteUploadFinishCallback implements SimpleCallback {
    final NoteUploadTask owner;

    NoteUploadFinishCallback(NoteUploadTask owner) {
        this.owner = owner;
    }

    @Override
    public void onDone() {
        Intent intent = new Intent(owner.activity, MainViewActivity.class);
        intent.putExtra("refresh_view", true);
        intent.putExtra("redirect_file_path", owner.activity.folderPath + StringUtils.getFileName(owner.activity,
                owner.activity.noteUri));
        owner.activity.startActivity(intent);
        owner.activity.finish();
    }
}
