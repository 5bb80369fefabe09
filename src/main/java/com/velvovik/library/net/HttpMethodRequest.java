package com.velvovik.library.net;

import java.net.URI;

import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;

/**
 * A request whose method is set at run time ("GET", "POST", ...), so one class serves every call
 * of NetConnection.
 */
class HttpMethodRequest extends HttpEntityEnclosingRequestBase {
    private String method = "GET";

    HttpMethodRequest(String url) {
        setURI(URI.create(url));
    }

    void setMethod(String method) {
        this.method = method;
    }

    @Override
    public String getMethod() {
        return method;
    }
}
