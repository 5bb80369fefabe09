/*
 * Stand-in for the modified VuDroid library (org.vudroid) the app was built with, which is not
 * served. It keeps the members the app calls and renders PDF pages with
 * android.graphics.pdf.PdfRenderer instead of the native MuPDF codec.
 */
package org.vudroid.core;

import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;

/**
 * Opens one document and renders its pages.
 */
public interface DecodeService {
    void setContentResolver(ContentResolver contentResolver);

    void setContainerView(View containerView);

    /**
     * A document that cannot be opened has no pages.
     */
    void open(Context context, Uri fileUri);

    int getPageCount();

    /**
     * The page scaled to the given width, on white.
     */
    Bitmap renderPage(int pageIndex, int width);

    void recycle();
}
