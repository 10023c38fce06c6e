// Stand-in for the scanner SDK's global settings: keeps the licence key, unlocks nothing.
package com.microblink;

import android.content.Context;

import com.microblink.intent.IntentDataTransferMode;

public final class MicroblinkSDK {
    private static String licenseKey;

    /**
     * Any key is taken here, while the Microblink SDK checks the key and rejects an invalid one.
     */
    public static void setLicenseKey(String key, Context context) { licenseKey = key; }

    public static void setIntentDataTransferMode(IntentDataTransferMode mode) { }
}
