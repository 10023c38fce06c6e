// Stand-in for the scanner SDK's ActivityRunner: starts the stand-in scan screen for a result.
package com.microblink.uisettings;

import android.app.Activity;
import android.content.Intent;

import com.microblink.activity.ScanActivity;
import com.microblink.entities.recognizers.Recognizer;

public final class ActivityRunner {
    private ActivityRunner() {
    }

    /** Starts ScanActivity with the simple class names of the bundle's recognizers. */
    public static void startActivityForResult(Activity activity, int requestCode, UISettings settings) {
        Recognizer<?>[] recognizers = settings.getRecognizerBundle().getRecognizers();
        String[] kinds = new String[recognizers.length];
        for (int i = 0; i < recognizers.length; i++) {
            kinds[i] = recognizers[i].getClass().getSimpleName();
        }
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra(ScanActivity.EXTRA_RECOGNIZERS, kinds);
        activity.startActivityForResult(intent, requestCode);
    }
}
