package com.velvovik.cloud.activitys;

import android.net.Uri;
import android.view.ViewGroup;

import java.io.File;

import org.vudroid.core.models.CurrentPageModel;

class PreviewOpenRunnable implements Runnable {
    final PreviewActivity activity;
	final String path;

	PreviewOpenRunnable(PreviewActivity previewactivity, String s) {
		activity = previewactivity;
		path = s;
	}

	@Override
	public void run() {
		activity.opening = true;
		activity.prepareView();
		activity.decodeService = new org.vudroid.core.a_2(new org.vudroid.a.a.a_2());
		CurrentPageModel currentpagemodel = new CurrentPageModel();
		currentpagemodel.addEventListener(activity);
		activity.documentView = new org.vudroid.core.h(activity, currentpagemodel);
		activity.documentView.setLayoutParams(new ViewGroup.LayoutParams(
				-1, -1));
		activity.decodeService.a(activity.getContentResolver());
		activity.decodeService.a(activity.documentView);
		activity.documentView.setDecodeService(activity.decodeService);
		activity.decodeService.a(activity, Uri.fromFile(new File(path)));
		activity.setContentView(activity.documentView);
		activity.documentView.a(new PreviewConvertErrorListener(this));
	}
}
