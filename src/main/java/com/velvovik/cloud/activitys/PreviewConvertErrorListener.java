/*
 * When the document viewer reports a conversion failure, stops the preview's loading state, shows
 * the convert error message and deletes the file at the open runnable's path.
 */
package com.velvovik.cloud.activitys;

import com.velvovik.library.util.DensityUtil;
import com.velvovik.yunku.cywp.R;

import org.vudroid.core.ConvertErrorListener;

class PreviewConvertErrorListener implements ConvertErrorListener {

    final PreviewOpenRunnable task;

	PreviewConvertErrorListener(PreviewOpenRunnable previewopenrunnable) {
		task = previewopenrunnable;
	}
	
    @Override
    public void onConvertError(String s){
        task.activity.stopLoading();
        task.activity.showMessage(R.string.convert_error);
        DensityUtil.deleteFile(task.path);
    }
	
}
