/*
 * Throws an unhandled exception on a background thread, then checks that the application starts
 * CrashReportActivity and that the report screen shows the exception's stack trace.
 */
package com.velvovik.cloud.activitys;

import android.content.Intent;
import android.widget.TextView;

import com.velvovik.yunku.cywp.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 57: an exception nothing catches opens the crash report with its stack trace. */
@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void uncaughtExceptionIsReported() throws Exception {
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("disk on fire");
        }, "worker");
        worker.start();
        // The uncaught-exception handler runs on the worker before the thread ends, so after join
        // the report activity has already been started.
        worker.join();

        Intent report = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(CrashReportActivity.class.getName(), report.getComponent().getClassName());
        CrashReportActivity screen = Robolectric.buildActivity(CrashReportActivity.class, report).setup().get();
        String text = ((TextView) screen.findViewById(R.id.report_text)).getText().toString();
        // The text has to begin with the exception's toString, which is its class name, a colon
        // and its message.
        assertTrue(text, text.startsWith("java.lang.IllegalStateException: disk on fire"));
        // The lambda that throws is part of this class, so its stack frame puts the class name
        // into the trace.
        assertTrue(text, text.contains("CrashReportTest"));
    }
}
