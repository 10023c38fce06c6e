/*
 * Callback reporting whether initialisation succeeded, together with a message.
 */
package com.evvodex.ttdealersdk.ttservice;

public interface OnInitResultListener {
    void onInitResult(boolean isSuccess, String message);
}
