// Stand-in for the scanner SDK's global settings: keeps the licence key, context and transfer mode; it unlocks nothing.
package com.microblink;

import android.content.Context;

import com.microblink.intent.IntentDataTransferMode;

public final class MicroblinkSDK {
    private static String licenseKey;
    private static Context applicationContext;
    private static IntentDataTransferMode intentDataTransferMode;

    private MicroblinkSDK() {
    }

    /** Keeps the key and the context; the stand-in has no licence to check. */
    public static void setLicenseKey(String key, Context context) {
        licenseKey = key;
        applicationContext = context;
    }

    public static void setIntentDataTransferMode(IntentDataTransferMode mode) {
        intentDataTransferMode = mode;
    }
}
