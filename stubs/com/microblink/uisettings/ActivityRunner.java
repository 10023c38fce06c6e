// Stand-in for the scanner SDK's ActivityRunner: starts the stand-in scan screen.
package com.microblink.uisettings;

import android.app.Activity;
import android.content.Intent;

import com.microblink.activity.ScanActivity;

public final class ActivityRunner {
    public static void startActivityForResult(Activity activity, int requestCode, UISettings settings) {
        // Ignores settings, unlike the SDK, whose screen follows them.
        activity.startActivityForResult(new Intent(activity, ScanActivity.class), requestCode);
    }
}
