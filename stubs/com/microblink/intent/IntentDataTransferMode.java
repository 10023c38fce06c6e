// Stand-in for the scanner SDK's IntentDataTransferMode: how results travel between activities (the stand-in always uses Serializable extras).
package com.microblink.intent;

public enum IntentDataTransferMode {
    PERSISTED_OPTIMISED
}
