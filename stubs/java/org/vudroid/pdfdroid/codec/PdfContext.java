/*
 * Stand-in for the modified VuDroid library (org.vudroid) the app was built with, which is not
 * served. It keeps the members the app calls and renders PDF pages with
 * android.graphics.pdf.PdfRenderer instead of the native MuPDF codec.
 */
package org.vudroid.pdfdroid.codec;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;

import org.vudroid.core.codec.CodecContext;
import org.vudroid.core.codec.CodecDocument;

import java.io.IOException;

/**
 * PDF documents, rendered by PdfRenderer.
 */
public class PdfContext implements CodecContext {

    @Override
    public CodecDocument openDocument(ParcelFileDescriptor fd) throws IOException {
        return new PdfDocument(new PdfRenderer(fd));
    }

    private static class PdfDocument implements CodecDocument {
        private final PdfRenderer renderer;

        PdfDocument(PdfRenderer renderer) {
            this.renderer = renderer;
        }

        @Override
        public int getPageCount() {
            return renderer.getPageCount();
        }

        @Override
        public Bitmap renderPage(int pageIndex, int width) {
            // PdfRenderer keeps one page open at a time.
            PdfRenderer.Page page = renderer.openPage(pageIndex);
            try {
                int height = Math.max(1, width * page.getHeight() / Math.max(1, page.getWidth()));
                Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
                bitmap.eraseColor(Color.WHITE);
                page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                return bitmap;
            } finally {
                page.close();
            }
        }

        @Override
        public void recycle() {
            renderer.close();
        }
    }
}
