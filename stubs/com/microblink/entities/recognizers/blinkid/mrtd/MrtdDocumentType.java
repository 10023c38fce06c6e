// Stand-in for the scanner SDK's MRZ document type.
package com.microblink.entities.recognizers.blinkid.mrtd;

public enum MrtdDocumentType { MRTD_TYPE_ID1_CARD, MRTD_TYPE_ID2_CARD, MRTD_TYPE_PASSPORT }
