/*
 * Wraps an HTTP entity whose body arrives gzip-compressed, so that callers reading its content get
 * the inflated bytes rather than the compressed stream.
 */
package com.velvovik.library.net;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpEntity;
import org.apache.http.entity.HttpEntityWrapper;

class GzipHttpEntity extends HttpEntityWrapper {
    public GzipHttpEntity(final HttpEntity wrapped) {
        super(wrapped);
    }

    @Override
    public InputStream getContent() throws IOException, IllegalStateException {
        GZIPInputStream gzipInputStream = new GZIPInputStream(this.wrappedEntity.getContent());
        return gzipInputStream;
    }

    @Override
    public long getContentLength() {
        // Reports an unknown length, since the wrapped length counts compressed bytes.
        return -1;
    }
}
