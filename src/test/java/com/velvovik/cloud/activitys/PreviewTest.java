/*
 * Tests of the preview screen that opens when a file in the list is tapped. open() puts one file
 * in the library, taps it, checks that the started Intent targets PreviewActivity and builds that
 * activity from it. Robolectric has no working PdfRenderer, so the @Config shadow below reads the
 * file itself, refuses anything that does not start with the PDF header and counts its pages.
 * pdf() builds a minimal one-page PDF that this shadow accepts, and the tests check both the PDF
 * cache path and what the screen shows.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.widget.TextView;

import com.velvovik.cloud.StubServerRule;
import com.velvovik.cloud.Wait;
import com.velvovik.library.AppConfig;
import com.velvovik.yunku.cywp.R;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PreviewTest.ShadowPdfRenderer.class)
public class PreviewTest {
    @Rule
    public StubServerRule stub = new StubServerRule();
    private FileListScreen screen;

    @After
    public void tearDown() {
        screen.close();
    }

    /** Job 24: the document server converts the file; the PDF it points at is cached and shown. */
    @Test
    public void previewConvertsAndShows() throws Exception {
        byte[] pdf = pdf();
        PreviewActivity preview = open("report.pdf", pdf);
        File cached = new File(AppConfig.getPdfCachePath(preview.fileHash));
        // Wait.idle after the view appears gives the remaining work time to run before the cache
        // file and page count are read.
        Wait.until(() -> preview.documentView != null);
        Wait.idle(500);
        assertArrayEquals(pdf, Files.readAllBytes(cached.toPath()));
        // One page is what the shadow counts in pdf(): it has exactly one "/Type /Page" object.
        assertEquals(1, preview.decodeService.getPageCount());
        assertTrue(preview.documentView.isAttachedToWindow());
    }

    /**
     * Robolectric has no PdfRenderer: this one opens files that start like a PDF and counts their
     * pages.
     */
    @Implements(PdfRenderer.class)
    public static class ShadowPdfRenderer {
        private int pages;

        @Implementation
        protected void __constructor__(ParcelFileDescriptor fd) throws IOException {
            // ISO-8859-1 maps every byte to one char, so binary bytes survive the decoding and
            // startsWith and split work on the raw bytes.
            String text = new String(new FileInputStream(fd.getFileDescriptor()).readAllBytes(),
                    StandardCharsets.ISO_8859_1);
            if (!text.startsWith("%PDF-")) {
                throw new IOException("file not in PDF format or corrupted");
            }
            // The \b after "Page" keeps "/Type /Pages" from counting, since "s" continues the
            // word, and limit -1 keeps trailing empty pieces so a match at the very end still
            // counts; for pdf() the split gives 2 pieces, so 1 page.
            pages = text.split("/Type /Page\\b", -1).length - 1;
        }

        @Implementation
        protected int getPageCount() {
            return pages;
        }

        @Implementation
        protected void close() {
        }
    }

    /** A document the conversion gives no PDF for: the error text and a retry button show. */
    @Test
    public void conversionErrorShowsText() throws Exception {
        PreviewActivity preview = open("memo.docx", "not a document".getBytes());
        Wait.until(() -> preview.findViewById(R.id.preview_retry_btn).isShown());
        assertEquals(preview.getString(R.string.convert_error),
                ((TextView) preview.findViewById(R.id.preview_info_tv)).getText().toString());
        // A failed conversion must leave no PDF under this file's hash in the cache.
        assertFalse(new File(AppConfig.getPdfCachePath(preview.fileHash)).exists());
    }

    /** The file in the library, tapped in the file list: the preview screen it opens. */
    private PreviewActivity open(String name, byte[] data) throws Exception {
        screen = new FileListScreen(stub).put(name, data);
        screen.open(name);
        screen.tap(name);
        Intent intent = screen.nextStarted();
        assertEquals(PreviewActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(PreviewActivity.class, intent).setup().get();
    }

    /** A one-page PDF written by hand. */
    static byte[] pdf() {
        // The objects are numbered 1 to 3 in array order, and the "2 0 R" and "3 0 R" references
        // rely on that numbering.
        String[] objects = {
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 200 200] >>"};
        StringBuilder out = new StringBuilder("%PDF-1.4\n");
        int[] offsets = new int[objects.length];
        for (int i = 0; i < objects.length; i++) {
            // Every char is ASCII, so the StringBuilder length equals the byte offset that the
            // xref table needs.
            offsets[i] = out.length();
            out.append(i + 1).append(" 0 obj\n").append(objects[i]).append("\nendobj\n");
        }
        int xref = out.length();
        // The subsection starts at object 0 and counts objects.length + 1 entries, because entry 0
        // is the free entry with generation 65535.
        out.append("xref\n0 ").append(objects.length + 1).append("\n0000000000 65535 f \n");
        for (int offset : offsets) {
            // Each entry is 20 bytes: a 10-digit offset, a 5-digit generation, "n" and a
            // space-newline ending.
            out.append(String.format("%010d 00000 n \n", offset));
        }
        // /Size includes the free entry (4 here), /Root names object 1, the catalog, and startxref
        // gives the offset of "xref".
        out.append("trailer\n<< /Size ").append(objects.length + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        return out.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
