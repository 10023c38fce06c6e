// Stand-in for the scanner SDK's Log: String.format, then android.util.Log.
package com.microblink.util;

public final class Log {
    public static void e(String tag, String message, Object... args) {
        android.util.Log.e(tag, String.format(message, args));
    }

    public static void e(String tag, Throwable error, String message, Object... args) {
        android.util.Log.e(tag, String.format(message, args), error);
    }
}
