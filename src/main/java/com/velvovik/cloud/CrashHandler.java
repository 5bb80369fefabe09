package com.velvovik.cloud;

import android.content.Context;
import android.content.Intent;

import com.velvovik.cloud.activitys.CrashReportActivity;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Shows an uncaught exception in CrashReportActivity (extra MSG: the stack trace), then hands it on
 * to the handler that was installed before, which ends the process.
 */
class CrashHandler implements Thread.UncaughtExceptionHandler {
    private final Context context;
    private final Thread.UncaughtExceptionHandler previous;

    private CrashHandler(Context context, Thread.UncaughtExceptionHandler previous) {
        this.context = context;
        this.previous = previous;
    }

    /**
     * Called once per process by the application. Where a host creates the application again in one
     * process (tests), the new handler replaces the old one instead of chaining it.
     */
    static void install(Context context) {
        Thread.UncaughtExceptionHandler previous = Thread.getDefaultUncaughtExceptionHandler();
        if (previous instanceof CrashHandler) {
            previous = ((CrashHandler) previous).previous;
        }
        Thread.setDefaultUncaughtExceptionHandler(new CrashHandler(context, previous));
    }

    @Override
    public void uncaughtException(Thread thread, Throwable ex) {
        StringWriter text = new StringWriter();
        ex.printStackTrace(new PrintWriter(text));
        Intent intent = new Intent(context, CrashReportActivity.class);
        intent.putExtra("MSG", text.toString());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(intent);
        if (previous != null) {
            previous.uncaughtException(thread, ex);
        } else {
            // no handler before this one (a plain JVM): print it as the JVM would
            ex.printStackTrace();
        }
    }
}
