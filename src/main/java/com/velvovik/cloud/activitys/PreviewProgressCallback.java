package com.velvovik.cloud.activitys;

import android.os.Message;

import org.json.JSONObject;

/**
 * Preview Activity 获取进度回调
 */	
class PreviewProgressCallback implements com.a.a.a.b_2 {

    final PreviewActivity activity;
	
	PreviewProgressCallback(PreviewActivity previewactivity) {
		activity = previewactivity;
	}
	
	@Override
	public void a(Object... params){
        int i;
        JSONObject jsonobject = (JSONObject)params[0];
        i = jsonobject.optInt("progress");
        if (i == 100){
            activity.handler.sendEmptyMessage(1);
            String url = jsonobject.optString("url");
			PreviewActivity.access$2800(activity, url);
        }else{
            Message message = new Message();
            message.what = 5;
            message.arg1 = i;
            activity.handler.sendMessage(message);
        }
	}
}
