// Stand-in for the scanner SDK's scan screen: a plain screen with no camera or OCR; back ends it with RESULT_CANCELED.
package com.microblink.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;

/**
 * A finished scan is delivered from outside (a test or a host) as a result intent filled by
 * RecognizerBundle.saveToIntent.
 */
public class ScanActivity extends Activity {
    /** String[]: simple class names of the recognizers to run. */
    public static final String EXTRA_RECOGNIZERS = "com.microblink.activity.ScanActivity.recognizers";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String[] kinds = getIntent().getStringArrayExtra(EXTRA_RECOGNIZERS);
        TextView text = new TextView(this);
        text.setText("No camera scanning in this build. Recognizers: "
                + (kinds == null ? "none" : TextUtils.join(", ", kinds)));
        setContentView(text);
    }
}
