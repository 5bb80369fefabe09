/*
 * Updates the upload screen from posted messages: a message with what 1 makes the progress text
 * visible and fills it with the number of files scanned so far.
 */
package com.velvovik.cloud.activitys;

import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.velvovik.yunku.cywp.R;

class FileUploadHandler extends Handler {
    final FileUploadActivity activity;

    FileUploadHandler(FileUploadActivity a) {
        activity = a;
    }
    public void handleMessage( Message msg )
    {
        switch( msg.what )
        {
            case 1:// show number of scanned files
                TextView textTV = ( TextView ) activity.findViewById( R.id.loading_view_progress_tv );
                // The view may be absent from the current layout, in which case the message is
                // ignored; other what values do nothing.
                if ( textTV != null )
                {
                    textTV.setVisibility( View.VISIBLE );
                    textTV.setText( String.format( activity.getResources().getString( R.string.format_find_many_in_total ) , activity.scannedFiles.size() ) );
                }
                break;
        }
    }
}
