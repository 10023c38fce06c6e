/*
 * Takes a Context in its constructor but keeps no state.
 */
package com.evvodex.ttdealersdk.util;

import android.content.Context;

public class LocalStore {
    public LocalStore(Context context) {
    }
}
