/*
 * Walks the external storage directory on a worker thread through the upload activity's
 * scanDirectory. Afterwards, unless the activity is finishing, it switches the activity to its
 * empty state with the empty-documents text.
 */
package com.velvovik.cloud.activitys;

import android.os.AsyncTask;

import com.velvovik.library.AppConfig;
import com.velvovik.yunku.cywp.R;

import java.io.File;

class FileScanTask extends AsyncTask {
    final FileUploadActivity activity;

    FileScanTask(FileUploadActivity a) {
        super();
        activity = a;
    }

    protected Void scanFiles(Void... voids) {
        activity.scanDirectory(new File(AppConfig.externalStorageDir));
        return null;
    }

    protected void onScanFinished(Void v) {
        // The finishing check keeps a long scan from updating the views of an activity that is
        // closing.
        if ( !activity.isFinishing() )
        {
            activity.showEmpty();
            activity.emptyText.setText( R.string.tip_doc_empty );
        }
    }
    @Override
    protected Object doInBackground(Object[] params) {
        return scanFiles((Void[]) params);
    }
    @Override
    protected void onPostExecute(Object result) {
        onScanFinished((Void) result);
    }
}
