/*
 * Runs on each response: when the body's Content-Encoding lists gzip, the entity is replaced by a
 * GzipHttpEntity wrapping the original.
 */
package com.velvovik.library.net;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpResponseInterceptor;
import org.apache.http.protocol.HttpContext;

/**
 * Wraps a gzip-encoded body in GzipHttpEntity so readers get the plain bytes.
 */
class GzipResponseInterceptor implements HttpResponseInterceptor {

    @Override
    public void process(HttpResponse response, HttpContext context) {
        HttpEntity entity = response.getEntity();
        if (entity == null) {
            return;
        }
        Header encoding = entity.getContentEncoding();
        if (encoding == null) {
            return;
        }
        // The header may list several codings; gzip is matched in any case, and one match is
        // enough.
        for (HeaderElement element : encoding.getElements()) {
            if (element.getName().equalsIgnoreCase("gzip")) {
                response.setEntity(new GzipHttpEntity(entity));
                return;
            }
        }
    }
}
