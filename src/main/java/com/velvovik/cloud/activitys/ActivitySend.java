/*
 * Receives files shared from other apps through ACTION_SEND or ACTION_SEND_MULTIPLE and collects
 * their stream Uris. It stores them on the application object, then opens either the start screen
 * (not logged in) or the folder screen for upload (logged in). It has no UI of its own: every path
 * through onCreate ends in finish.
 */
package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import com.velvovik.cloud.GKApplication;
import com.velvovik.library.util.DensityUtil;
import com.velvovik.library.util.MessageUtil;
import com.velvovik.yunku.cywp.R;

import java.util.ArrayList;

public class ActivitySend extends Activity {
    /**
     * url列表
     */
    private ArrayList<Uri> uris = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts with an empty list so later code always has a list; the multiple-share branch
        // replaces it.
        this.uris = new ArrayList<>();
        //获取到发送过来的intent
        Intent intent = this.getIntent();
        //获取到intent的action
        String action = intent.getAction();
        //获取到传送过来的数据extras
        Bundle extras = intent.getExtras();
        if (extras != null) {
            // The stream extra must be both present and non-null before any branch reads it;
            // shares with only text fall to the else branch.
            if (extras
                    .containsKey(Intent.EXTRA_STREAM)
                    && extras.get(Intent.EXTRA_STREAM) != null) {
                if (Intent.ACTION_SEND.equals(action)) {
                    /**如果取出来的不是Uri，提示不能处理这种数据*/
                    if (!(extras.get(Intent.EXTRA_STREAM) instanceof Uri)) {
                        MessageUtil.showToast(R.string.tip_can_not_handle_this_kind_of_share);
                        finish();
                        return;
                    }
                    //直接获取到数据
                    Uri shareUri = (Uri) extras.get(Intent.EXTRA_STREAM);
                    uris.add(shareUri);
                } else if (Intent.ACTION_SEND_MULTIPLE.equals(action)) {
                    // For multiple shares the intent's list replaces the empty one; for any other
                    // action with a stream, the list stays empty but is still stored below.
                    this.uris = intent
                            .getParcelableArrayListExtra(Intent.EXTRA_STREAM);
                }
                // Both branches hand the same list to the application before navigating; only the
                // logged-in path also marks a share upload as in progress.
                if (!DensityUtil.isLoggedIn(this)) {
                    ((GKApplication) getApplication()).setShareUris(uris);
                    Intent intentMain = new Intent(this, StartActivity.class);
                    startActivity(intentMain);
                    MessageUtil.showToast(R.string.tip_is_havent_logined);
                } else {
                    ((GKApplication) getApplication()).setShareUris(uris);
                    Intent intentMain = new Intent(this, FolderActivity.class);
                    // Launches the folder screen with the folder_action extra set to upload_file.
                    intentMain.putExtra("folder_action", "upload_file");
                    startActivity(intentMain);
                    GKApplication.getInstance().setShareUploading(true);
                }
            } else if (extras.containsKey(Intent.EXTRA_TEXT)
                    && extras.get(Intent.EXTRA_TEXT) != null) {
                //不支持文本分享
                MessageUtil.showToast(R.string.unsupport_function);
            }
        }
        // Reached in the logged-in, logged-out, text and empty-extras cases alike, so this
        // activity closes right after dispatching.
        finish();


    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
