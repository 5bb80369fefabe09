/*
 * Thin wrappers over Android Log: every level except error goes to Log.i, error goes to Log.e, and
 * logQuiet drops its message.
 */
package com.velvovik.library.util;

import android.util.Log;

/**
 * DebugLog工具类
 */
public class DebugLog {

    public static void logDefault(String msg) {
        // Uses the fixed tag Debug_Tracer instead of one passed in by the caller.
        Log.i("Debug_Tracer", msg);
    }

    public static void logQuiet(String tag, String msg) {
    }

    public static void logInfo(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logDebug(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logNotice(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logTrace(String tag, String msg) {
        Log.i(tag, msg);
    }

    public static void logError(String tag, String msg) {
        Log.e(tag, msg);
    }

}
