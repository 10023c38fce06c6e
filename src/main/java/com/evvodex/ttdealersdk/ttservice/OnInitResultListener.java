package com.evvodex.ttdealersdk.ttservice;

/**
 * Result of DealerSDK.init when it reaches the backend.
 */
public interface OnInitResultListener {
    void onInitResult(boolean isSuccess, String message);
}
