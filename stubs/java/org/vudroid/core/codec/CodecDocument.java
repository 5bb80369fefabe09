/*
 * Stand-in for the modified VuDroid library (org.vudroid) the app was built with, which is not
 * served. It keeps the members the app calls and renders PDF pages with
 * android.graphics.pdf.PdfRenderer instead of the native MuPDF codec.
 */
package org.vudroid.core.codec;

import android.graphics.Bitmap;

/**
 * An open document.
 */
public interface CodecDocument {
    int getPageCount();

    Bitmap renderPage(int pageIndex, int width);

    void recycle();
}
