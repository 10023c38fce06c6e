package com.evvodex.ttdealersdk.scan;

import com.evvodex.ttdealersdk.scan.model.ScanResult;

/**
 * Receives what DocumentScanner.processResults read. For an identity document the image comes
 * first, then the result; a barcode scan only gets the result.
 */
public interface ScanCallback {

    /** The saved identity image, or null if it could not be read back. */
    void onIdentityImage(byte[] imageBytes);

    void onScanResult(ScanResult result);
}
