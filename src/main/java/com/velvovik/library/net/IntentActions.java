/*
 * Defines intent action names, each built as the app's package name plus a suffix, and factories
 * that wrap a TransferItem's id in an intent under the "extra.id" key. Each factory sets only the
 * action and that id; component and flags stay unset. The package name is read from AppContext
 * when the class is first loaded, so AppContext.getInstance() must already return the running
 * application at that point.
 */
package com.velvovik.library.net;

import android.content.Intent;

import com.velvovik.library.AppContext;

public class IntentActions {
	static final String packageName = AppContext.getInstance().getPackageName();
	public final static String ACTION_OPEN = packageName + ".open";
	public final static String ACTION_SHARE = packageName + ".share";
	public final static String ACTION_DOWNLOAD = packageName + ".download";
	public final static String ACTION_UPLOAD = packageName + ".upload";
	public final static String ACTION_VERSION_VIEW = packageName + ".version_view";
	public final static String ACTION_ERROR = packageName + ".error";
	/** Broadcast after sync changes to the files. */
	public final static String ACTION_SYNC_UPDATE = packageName + ".sync_update";

	public static final Intent createDownloadIntent(TransferItem info) {
		Intent intent = new Intent(ACTION_DOWNLOAD);
		intent.putExtra("extra.id", info.id);
		return intent;
	}

	public static final Intent createUploadIntent(TransferItem info) {
		Intent intent = new Intent(ACTION_UPLOAD);
		intent.putExtra("extra.id", info.id);
		return intent;
	}

	public static final Intent createOpenIntent(TransferItem info) {
		Intent intent = new Intent(ACTION_OPEN);
		intent.putExtra("extra.id", info.id);
		return intent;
	}

	public static final Intent createShareIntent(TransferItem info)
	{
		Intent intent = new Intent(ACTION_SHARE);
		intent.putExtra("extra.id", info.id);
		return intent;
	}

	public static final Intent createVersionViewIntent(TransferItem info)
	{
		Intent intent = new Intent(ACTION_VERSION_VIEW);
		intent.putExtra("extra.id", info.id);
		return intent;
	}
}
