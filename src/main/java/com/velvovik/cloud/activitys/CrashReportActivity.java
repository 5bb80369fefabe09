/*
 * Displays the crash message passed in the MSG string extra, or empty text when the extra is
 * missing.
 */
package com.velvovik.cloud.activitys;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.velvovik.yunku.cywp.R;

public class CrashReportActivity extends Activity {

    private TextView reportView;
    private String msg;

    /**
     * An absent extra leaves content empty instead of showing the word null.
     */
    private void initViews() {
        reportView = (TextView) findViewById(R.id.report_text);
        Intent in = getIntent();
        msg = in.getStringExtra("MSG");
        String content = "";
        if (msg != null) {
            content += msg;
        }
        reportView.setText(content);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.report);
        initViews();
    }
}
