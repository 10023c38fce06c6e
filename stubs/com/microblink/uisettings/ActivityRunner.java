// Stand-in for the scanner SDK's ActivityRunner: starts the stand-in scan screen.
package com.microblink.uisettings;

import android.app.Activity;
import android.content.Intent;

import com.microblink.activity.ScanActivity;

import java.util.Arrays;

public final class ActivityRunner {
    public static void startActivityForResult(Activity activity, int requestCode, UISettings settings) {
        String[] kinds = Arrays.stream(settings.getRecognizerBundle().getRecognizers())
                .map(recognizer -> recognizer.getClass().getSimpleName()).toArray(String[]::new);
        Intent intent = new Intent(activity, ScanActivity.class);
        intent.putExtra(ScanActivity.EXTRA_RECOGNIZERS, kinds);
        activity.startActivityForResult(intent, requestCode);
    }
}
