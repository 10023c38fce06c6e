// Stand-in for the scanner SDK's scan screen: an empty screen with no camera; a test or host hands
// the result in (RecognizerBundle.saveToIntent), and back ends it with RESULT_CANCELED.
package com.microblink.activity;

public class ScanActivity extends android.app.Activity {
}
