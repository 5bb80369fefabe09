/*
 * Routes received broadcasts by action to public hook methods that, as written here, only log the
 * intent through DebugLog. Because the class and its hooks are public and non-final, a subclass
 * can override a hook to act on that event. The connectivity check is a separate if statement,
 * independent of the chain over IntentActions.
 */
package com.velvovik.library.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.velvovik.library.net.IntentActions;
import com.velvovik.library.util.DebugLog;

public class NetReceiver extends BroadcastReceiver {
	
	public void onConnect(Intent intent){
		DebugLog.logTrace("NetReceiver", "onReceiverConnect intent is:" + intent);
	}
	
	public void onDownload(Intent intent){
		DebugLog.logTrace("NetReceiver", "onReceiverDownload intent is:" + intent);
	}
	
	
	public void onUploadComplete(Intent intent){
		DebugLog.logTrace("NetReceiver", "onReceiverUploadComplete intent is:" + intent);
	}
	
	public void onError(Intent intent){
		DebugLog.logTrace("NetReceiver", "onReceiverError intent is:" + intent);
	}
	
	public void onOpen(Intent intent){
		DebugLog.logTrace("NetReceiver", "onReceiverOpen intent is:" + intent);
	}
	
	public void onSend(Intent intent){
		DebugLog.logTrace("NetReceiver", "onReceiverSend intent is:" + intent);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String action = intent.getAction();
		// A null or empty action is ignored, because TextUtils.isEmpty covers both cases.
		if (!TextUtils.isEmpty(action)) {
			if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
				onConnect(intent);
			}
			// In this chain at most one hook runs; ACTION_VERSION_VIEW is matched but triggers
			// nothing.
			if (IntentActions.ACTION_DOWNLOAD.equals(action)) {
				onDownload(intent);
			} else if (IntentActions.ACTION_ERROR.equals(action)) {
				onError(intent);
			} else if (IntentActions.ACTION_OPEN.equals(action)) {
				onOpen(intent);
			} else if (IntentActions.ACTION_SHARE.equals(action)) {
				onSend(intent);
			} else if (IntentActions.ACTION_UPLOAD.equals(action)) {
				onUploadComplete(intent);
			} else if (IntentActions.ACTION_VERSION_VIEW.equals(action)) {
			}
		}
	}

}
