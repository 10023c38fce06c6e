/*
 * Saves and reads string values in the app's default shared preferences.
 */
package com.evvodex.ttdealersdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public class PreferenceHelper {

    private static SharedPreferences getPreferences(Context context){
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    public static void savePreference(Context context, String key, String value) {
        // apply updates memory at once and writes to disk in the background, so an immediate
        // getPreference sees the new value.
        getPreferences(context).edit().putString(key, value).apply();
    }

    public static String getPreference(Context context, String key){
        // A missing key returns "", so an unset key and one saved as "" look the same.
        return getPreferences(context).getString(key, "");
    }
}
