package com.velvovik.library;

/**
 * Told when the app becomes visible (true) or goes to the background (false).
 */
public interface ResultListener {
    void onResult(boolean visible);
}
