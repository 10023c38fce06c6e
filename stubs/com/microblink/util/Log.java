// Stand-in for the scanner SDK's Log: formats the message with String.format and hands it to android.util.Log.
package com.microblink.util;

public final class Log {
    private Log() {
    }

    public static void e(String tag, String message, Object... args) {
        android.util.Log.e(tag, String.format(message, args));
    }

    public static void e(String tag, Throwable error, String message, Object... args) {
        android.util.Log.e(tag, String.format(message, args), error);
    }
}
