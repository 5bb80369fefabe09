/*
 * Turns a socket.io "err" event into a what-3 message for the activity's handler. The message text
 * is "code:message", built from error_code and error_msg in the event's first argument. Both
 * values are also logged.
 */
package com.velvovik.cloud.activitys;

import android.os.Message;

import com.github.nkzawa.emitter.Emitter;
import com.velvovik.library.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Preview Activity 预览文件返回异常执行的回调类
 */
class PreviewErrorCallback implements Emitter.Listener {	
    final PreviewActivity activity;

	PreviewErrorCallback(PreviewActivity previewactivity) {
		super();
		activity = previewactivity;
	}
	
    @Override
    public void call(Object... params){
        // If error_code is missing, i stays 0 and s becomes empty, giving "0:". If only error_msg
        // fails, the code is kept with empty text.
        int i = 0;
        JSONObject jsonobject = (JSONObject)params[0];
        String s;
        try{
            i = jsonobject.getInt("error_code");
            s = jsonobject.getString("error_msg");
        }catch(JSONException jsonexception){
            jsonexception.printStackTrace();
            s = "";
        }
        // The text is posted to the handler rather than shown here, so the view is changed on the
        // handler's thread.
        Message message = new Message();
        message.what = 3;
        message.obj = i + ":" + s;
        activity.handler.sendMessage(message);
        DebugLog.logTrace(activity.logTag, "err code:" + i + "\t errorMessage:" + s);
    }	
}
