/*
 * Stand-in for the modified VuDroid library (org.vudroid) the app was built with, which is not
 * served. It keeps the members the app calls and renders PDF pages with
 * android.graphics.pdf.PdfRenderer instead of the native MuPDF codec.
 */
package org.vudroid.core.codec;

import android.os.ParcelFileDescriptor;

import java.io.IOException;

/**
 * One document format.
 */
public interface CodecContext {
    /**
     * The document takes over the descriptor.
     */
    CodecDocument openDocument(ParcelFileDescriptor fd) throws IOException;
}
