package com.evvodex.ttdealersdk.util;

import android.util.Base64;

public class Base64Encoder {

    /** Base64 without line breaks; null in gives null out. */
    public static String encode(byte[] data) {
        if (data == null) {
            return null;
        }
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
