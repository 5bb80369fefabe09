/*
 * When the awaited work is done, tells the folder activity to show its loading dialog by passing
 * true.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.callback.SimpleCallback;

class FolderRefreshCallback implements SimpleCallback
{
	final FolderActivity activity;
	FolderRefreshCallback( FolderActivity a2 )
	{
		activity = a2;
	}
	public void onDone( )
	{
		activity.showLoadingDialog( true );
	}
}
