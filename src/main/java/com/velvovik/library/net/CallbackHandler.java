/*
 * Routes messages on the main looper to a ChatMessageStore held only weakly, and drops every
 * message once that store has been collected. The message code picks the action: 1 notifies a
 * TaskData, 2 fires the completion listener, 3 stores a last-message summary, and 4 may raise a
 * notice callback.
 */
package com.velvovik.library.net;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.velvovik.library.AppConfig;
import com.velvovik.library.AppContext;
import com.velvovik.library.data.RecordData;
import com.velvovik.library.data.TaskData;

import java.lang.ref.WeakReference;

class CallbackHandler extends Handler {

	/**
	 * The weak reference lets the store be garbage-collected while messages for it are still
	 * queued.
	 */
	private final WeakReference<ChatMessageStore> mDataSourceReference;

	public CallbackHandler(ChatMessageStore dataSource) {
		super(Looper.getMainLooper());
		mDataSourceReference = new WeakReference<>(dataSource);
	}

	@Override
	public void handleMessage(Message msg) {
		super.handleMessage(msg);
		ChatMessageStore dataSource = mDataSourceReference.get();

		if (null == dataSource) {
			return;
		}

		switch (msg.what) {
			case 1:
				dataSource.notifyMessage((TaskData) msg.obj);
				break;
			case 2:
				if (dataSource.listener != null) {
					dataSource.listener.onComplete();
				}
				break;
			case 3:
				TaskData data = (TaskData) msg.obj;
				String userId = MemberStore.getInstance().getMemberIdByUsername(data.getTaskId(), data.getUsername());
				// The summary is "memberId:content", so member "u7" with content "hi" stores
				// "u7:hi".
				dataSource.saveLastMessageDateline(Integer.parseInt(data.getTaskId()), data.getDateline(), userId + ":" + data.getContent());
				break;
			case 4:
				// A record reaches the callback only if the app is in the background,
				// notifications are on, the sender is not the store's own member, and the type is
				// a notice.
				if (!AppContext.getInstance().isForeground() && AppConfig.isNotifyEnabled(AppContext.getInstance())) {
					RecordData recordData = (RecordData) msg.obj;
					if (!recordData.getMemberName().equals(dataSource.getMemberName())) {
						if (dataSource.callback != null) {
							try {
								boolean isNoticeRecord = RecordType.fromValue(Integer.parseInt(recordData.getType())).isNotice();
								if (isNoticeRecord) {
									dataSource.callback.onDataReceived(recordData);
								}
							} catch (NumberFormatException e) {
								// A type that does not parse as an integer is only logged, and the
								// record is dropped.
								e.printStackTrace();
							}
						}
					}
				}
				break;
		}
	}
}
