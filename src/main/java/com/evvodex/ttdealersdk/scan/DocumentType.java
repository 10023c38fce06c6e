package com.evvodex.ttdealersdk.scan;

/**
 * The kind of document a scan or a card read produced, and the kind the user picked. The name is
 * also what goes into messages and the ID payload.
 */
public enum DocumentType {
    MYKAD,
    MYPR,
    IKAD,
    ARMY_ID,
    IMM13,
    PASSPORT,
    BARCODE,
    /** Handled by the activities' switches; neither the picker nor the scanner produces it. */
    WORK_PERMIT,
    /** Handled by the activities' switches; neither the picker nor the scanner produces it. */
    VISA
}
