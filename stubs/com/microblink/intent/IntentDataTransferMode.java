// Stand-in for the scanner SDK's IntentDataTransferMode (ignored).
package com.microblink.intent;

public enum IntentDataTransferMode { PERSISTED_OPTIMISED }
