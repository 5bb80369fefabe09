/*
 * Single-method callback interface whose onDone takes no arguments.
 */
package com.velvovik.library.callback;

public interface SimpleCallback {
    void onDone();
}
