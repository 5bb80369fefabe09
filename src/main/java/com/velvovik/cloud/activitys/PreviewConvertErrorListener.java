package com.velvovik.cloud.activitys;

import com.velvovik.library.util.DensityUtil;
import com.velvovik.yunku.cywp.R;

class PreviewConvertErrorListener implements org.vudroid.core.o {

    final PreviewOpenRunnable task;

	PreviewConvertErrorListener(PreviewOpenRunnable previewopenrunnable) {
		task = previewopenrunnable;
	}
	
    @Override
    public void a(String s){
        task.activity.stopLoading();
        PreviewActivity.access$2000(task.activity, R.string.convert_error);
        DensityUtil.deleteFile(task.path);
    }
	
}
