/*
 * Handles socket.io "progress" events. At 100 it sends what 1 to dismiss the progress and starts
 * the PDF download from the event's url. Any other value is sent as what 5 with the value in arg1.
 */
package com.velvovik.cloud.activitys;

import android.os.Message;

import com.github.nkzawa.emitter.Emitter;

import org.json.JSONObject;

/**
 * Preview Activity 获取进度回调
 */	
class PreviewProgressCallback implements Emitter.Listener {

    final PreviewActivity activity;
	
	PreviewProgressCallback(PreviewActivity previewactivity) {
		activity = previewactivity;
	}
	
	@Override
	public void call(Object... params){
        int i;
        JSONObject jsonobject = (JSONObject)params[0];
        // optInt yields 0 when progress is missing, so such an event is reported as 0.
        i = jsonobject.optInt("progress");
        if (i == 100){
            activity.handler.sendEmptyMessage(1);
            String url = jsonobject.optString("url");
			activity.downloadPdf(url);
        }else{
            Message message = new Message();
            message.what = 5;
            message.arg1 = i;
            activity.handler.sendMessage(message);
        }
	}
}
