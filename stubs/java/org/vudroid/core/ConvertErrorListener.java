/*
 * Stand-in for the modified VuDroid library (org.vudroid) the app was built with, which is not
 * served. It keeps the members the app calls and renders PDF pages with
 * android.graphics.pdf.PdfRenderer instead of the native MuPDF codec.
 */
package org.vudroid.core;

/**
 * Told when the document could not be opened (the fork's conversion-error listener).
 */
public interface ConvertErrorListener {
    void onConvertError(String message);
}
