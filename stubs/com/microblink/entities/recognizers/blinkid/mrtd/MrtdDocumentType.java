// Stand-in for the scanner SDK's machine-readable travel document type, as read from the MRZ.
package com.microblink.entities.recognizers.blinkid.mrtd;

public enum MrtdDocumentType {
    MRTD_TYPE_UNKNOWN, MRTD_TYPE_ID1_CARD, MRTD_TYPE_ID2_CARD, MRTD_TYPE_PASSPORT
}
