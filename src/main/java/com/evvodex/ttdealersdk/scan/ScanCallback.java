/*
 * Receives scan output through two calls: the identity image bytes and the parsed ScanResult.
 */
package com.evvodex.ttdealersdk.scan;

import com.evvodex.ttdealersdk.scan.model.ScanResult;

public interface ScanCallback {
    void onIdentityImage(byte[] imageBytes);

    void onScanResult(ScanResult result);
}
