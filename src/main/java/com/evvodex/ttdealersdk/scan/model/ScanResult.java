package com.evvodex.ttdealersdk.scan.model;

/**
 * What one DocumentScanner.processResults call found, one slot per document kind. Each activity
 * reads the slots under its own getter names, routed so that every pickable document type reaches
 * a branch that fills its form and no slot is handled twice.
 */
public class ScanResult {

    private IdDocument myKad;
    private IdDocument myPr;
    private IdDocument ikad;
    private IdDocument armyId;
    private IdDocument imm13;
    private IdDocument passport;
    private IdDocument barcode;

    public void setMyKad(IdDocument myKad) {
        this.myKad = myKad;
    }

    public void setMyPr(IdDocument myPr) {
        this.myPr = myPr;
    }

    public void setIkad(IdDocument ikad) {
        this.ikad = ikad;
    }

    public void setArmyId(IdDocument armyId) {
        this.armyId = armyId;
    }

    public void setImm13(IdDocument imm13) {
        this.imm13 = imm13;
    }

    public void setPassport(IdDocument passport) {
        this.passport = passport;
    }

    public void setBarcode(IdDocument barcode) {
        this.barcode = barcode;
    }

    // SIM registration (SIMRegistrationAutoActivity)

    public IdDocument getMyKadResult() {
        return myKad;
    }

    public IdDocument getMyTenteraResult() {
        return armyId;
    }

    public IdDocument getMyPrResult() {
        return myPr;
    }

    /** Nothing produces a visa. */
    public IdDocument getVisaResult() {
        return null;
    }

    /** A passport or, with the same MRZ fields, an IMM13 card. */
    public IdDocument getPassportResult() {
        return passport != null ? passport : imm13;
    }

    /** An iKAD: this branch also fills the address. */
    public IdDocument getWorkPermitResult() {
        return ikad;
    }

    public IdDocument getBarcodeResult() {
        return barcode;
    }

    // SIM replacement (SIMReplacementAutoActivity)

    public IdDocument getIdentityCard() {
        return myKad;
    }

    public IdDocument getMilitaryCard() {
        return armyId;
    }

    /** Nothing produces a foreign card; an iKAD is returned by getVisa. */
    public IdDocument getForeignerCard() {
        return null;
    }

    public IdDocument getResidentCard() {
        return myPr;
    }

    /** A passport or, with the same MRZ fields, an IMM13 card. */
    public IdDocument getPassport() {
        return passport != null ? passport : imm13;
    }

    /** An iKAD. */
    public IdDocument getVisa() {
        return ikad;
    }

    public IdDocument getSimBarcode() {
        return barcode;
    }

    // Port-in (PortInAutoActivity)

    /** A MyKad or a MyPR. */
    public IdDocument getBlinkIdDocument() {
        return myKad != null ? myKad : myPr;
    }

    public IdDocument getMrtdDocument() {
        return passport;
    }

    /** The document scan never reads a barcode; a SIM barcode is returned by getBarcodeEntity. */
    public IdDocument getBarcodeDocument() {
        return null;
    }

    /** An IMM13 card (MRZ, no address). */
    public IdDocument getOcrIdDocument() {
        return imm13;
    }

    /** An iKAD: this branch also fills the address. */
    public IdDocument getOcrPassportDocument() {
        return ikad;
    }

    public IdDocument getBarcodeEntity() {
        return barcode;
    }
}
