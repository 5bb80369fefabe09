/*
 * Applies preview status codes to the activity on the handler's thread. Code 0 marks the activity
 * connected and 1 dismisses the progress. Code 3 shows the message text and a retry option, while
 * 4 and 6 show download-failed and timeout messages. Code 5 switches the bar to determinate mode
 * and sets it from arg1. Any other code is ignored.
 */
package com.velvovik.cloud.activitys;

import android.os.Handler;
import android.os.Message;

import com.velvovik.yunku.cywp.R;

import java.lang.ref.WeakReference;

/**
 * Preview Activity Handler
 */
class PreviewHandler extends Handler {

	/**
	 * The reference is weak, so a pending message does not keep a finished activity alive. Once
	 * the reference is cleared, messages are dropped.
	 */
	private final WeakReference<PreviewActivity> activityRef;
	
	public PreviewHandler(PreviewActivity previewactivity) {
		activityRef = new WeakReference<PreviewActivity>(previewactivity);
	}
	
    @Override
    public void handleMessage(Message message){
        PreviewActivity previewactivity = (PreviewActivity)activityRef.get();
        if (previewactivity == null)
            return;
        switch (message.what){
        default:
            return;

        case 0:
            previewactivity.connected = true;
            return;

        case 1:
            previewactivity.dismissProgress();
            return;

        case 3:
            // message.obj is appended to an empty string. A "code:text" object prints as is, and a
            // null object prints as "null".
            previewactivity.infoText.setText((new StringBuilder()).append("").append(message.obj).toString());
            previewactivity.dismissProgress();
            previewactivity.showRetry(true);
            return;

        case 4:
            previewactivity.showMessage(R.string.tip_preview_file_download_failed);
            previewactivity.dismissProgress();
            break;

        case 6:
            previewactivity.showMessage(R.string.tip_connect_out_time);
            previewactivity.dismissProgress();
            return;

        case 5:
            // Turning off indeterminate mode first lets setProgress show arg1 on the bar.
            previewactivity.progressBar.setIndeterminate(false);
            previewactivity.progressBar.setProgress(message.arg1);
            return;
        }
    }

}
