/*
 * Kinds of identity document that an IdDocument can be labelled with.
 */
package com.evvodex.ttdealersdk.scan;

public enum DocumentType {
    MYKAD, MYPR, IKAD, ARMY_ID, IMM13, PASSPORT, BARCODE, WORK_PERMIT, VISA
}
