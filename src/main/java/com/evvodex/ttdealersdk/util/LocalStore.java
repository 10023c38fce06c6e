package com.evvodex.ttdealersdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * Holds the app's default SharedPreferences.
 */
public class LocalStore {
    private final SharedPreferences prefs;

    public LocalStore(Context context) {
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
    }
}
