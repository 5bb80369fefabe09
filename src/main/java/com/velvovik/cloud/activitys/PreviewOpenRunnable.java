/*
 * Builds a PDF view of a local file on the preview activity. It marks the activity as opening and
 * prepares its view. It then creates a decode service with a PDF context and a document view whose
 * page model reports to the activity. The service and view are linked to each other, the file URI
 * is opened, and the view becomes the content. Conversion errors are routed to a listener that
 * knows this runnable's path.
 */
package com.velvovik.cloud.activitys;

import android.net.Uri;
import android.view.ViewGroup;

import java.io.File;

import org.vudroid.core.DecodeServiceBase;
import org.vudroid.core.DocumentView;
import org.vudroid.core.models.CurrentPageModel;
import org.vudroid.pdfdroid.codec.PdfContext;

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
		activity.decodeService = new DecodeServiceBase(new PdfContext());
		CurrentPageModel currentpagemodel = new CurrentPageModel();
		currentpagemodel.addEventListener(activity);
		activity.documentView = new DocumentView(activity, currentpagemodel);
		// -1 is ViewGroup.LayoutParams.MATCH_PARENT, for both width and height.
		activity.documentView.setLayoutParams(new ViewGroup.LayoutParams(
				-1, -1));
		// The service and the view are linked both ways before open is called with the file URI.
		activity.decodeService.setContentResolver(activity.getContentResolver());
		activity.decodeService.setContainerView(activity.documentView);
		activity.documentView.setDecodeService(activity.decodeService);
		activity.decodeService.open(activity, Uri.fromFile(new File(path)));
		activity.setContentView(activity.documentView);
		activity.documentView.setConvertErrorListener(new PreviewConvertErrorListener(this));
	}
}
