/*
 * Reports whether an activity already holds every requested runtime permission.
 */
package com.evvodex.ttdealersdk.util;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.os.Build;

public class PermissionUtils {
    /**
     * Below API 23, or with a null or empty array, the result is true without any check. The first
     * permission not granted returns false.
     */
    public static boolean hasPermissions(Activity activity, String... permissions) {
        if (Build.VERSION.SDK_INT >= 23 && permissions != null) {
            for (String permission : permissions) {
                if (activity.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                    return false;
                }
            }
        }
        return true;
    }

}
