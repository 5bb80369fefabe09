/*
 * Callback with no arguments, run when an action is triggered.
 */
package com.velvovik.library.popup;

public interface ActionCallback {
    void onAction();
}
