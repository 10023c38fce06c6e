/*
 * Base64-encodes bytes on a single line without wrapping; null in gives null out.
 */
package com.evvodex.ttdealersdk.util;

import android.util.Base64;

public class Base64Encoder {
    public static String encode(byte[] data) {
        return data == null ? null : Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
