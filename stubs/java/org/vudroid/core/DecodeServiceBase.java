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
import android.os.ParcelFileDescriptor;
import android.view.View;

import org.vudroid.core.codec.CodecContext;
import org.vudroid.core.codec.CodecDocument;

import java.io.File;
import java.io.IOException;

/**
 * DecodeService over a codec. Pages are rendered on the calling thread.
 */
public class DecodeServiceBase implements DecodeService {
    private final CodecContext codecContext;
    private ContentResolver contentResolver;
    private View containerView;
    private CodecDocument document;

    public DecodeServiceBase(CodecContext codecContext) {
        this.codecContext = codecContext;
    }

    @Override
    public void setContentResolver(ContentResolver contentResolver) {
        this.contentResolver = contentResolver;
    }

    @Override
    public void setContainerView(View containerView) {
        this.containerView = containerView;
    }

    @Override
    public void open(Context context, Uri fileUri) {
        try {
            ParcelFileDescriptor fd = "file".equals(fileUri.getScheme())
                    ? ParcelFileDescriptor.open(new File(fileUri.getPath()), ParcelFileDescriptor.MODE_READ_ONLY)
                    : (contentResolver != null ? contentResolver : context.getContentResolver()).openFileDescriptor(fileUri, "r");
            document = codecContext.openDocument(fd);
        } catch (IOException e) {
            e.printStackTrace();
        } catch (RuntimeException e) {
            // e.g. SecurityException for a password-protected PDF
            e.printStackTrace();
        }
        if (containerView != null) {
            containerView.invalidate();
        }
    }

    @Override
    public int getPageCount() {
        return document != null ? document.getPageCount() : 0;
    }

    @Override
    public Bitmap renderPage(int pageIndex, int width) {
        return document.renderPage(pageIndex, width);
    }

    @Override
    public void recycle() {
        if (document != null) {
            document.recycle();
            document = null;
        }
    }
}
