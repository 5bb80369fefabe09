/*
 * Receives each string a page passes through JsBridge.send.
 */
package com.velvovik.library.web;

public interface JsMessageListener {
    void onMessage(String message);
}
