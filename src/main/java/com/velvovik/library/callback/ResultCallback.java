/*
 * Callback whose single method receives one untyped result object.
 */
package com.velvovik.library.callback;

public interface ResultCallback {
    void onResult(Object object);
}
