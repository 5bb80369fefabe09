/*
 * Reloads the upload activity's file list by calling refreshList with true once the awaited work
 * is done.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.callback.SimpleCallback;

class FileUploadRefreshCallback implements SimpleCallback
{
    final  FileUploadActivity activity;
    FileUploadRefreshCallback( FileUploadActivity a2 )
    {
        activity = a2;
    }
    public void onDone()
    {
        activity.refreshList( true );
    }
}
