package com.evvodex.ttdealersdk.scan.model;

/**
 * What one DocumentScanner.processResults call found: one slot per document kind, filled by the
 * scanner. Each bundle holds a single recognizer, so at most one slot is set per scan.
 *
 * The three activities read the slots under their own getter names. The getters are routed so that
 * every document type the user can pick reaches a branch that fills the form, and no slot is
 * returned by both an activity's stand-alone first check and its else-if chain:
 * <ul>
 * <li>MyKad, MyPR and MyTentera go to the server-validated branches, whose switches handle them.</li>
 * <li>Passport goes to the passport branch (validated in port-in, direct elsewhere).</li>
 * <li>IMM13 and iKAD go to the direct branches, because no validation switch has a case for them:
 * IMM13 (MRZ, no address) shares the passport branch in registration and replacement and uses the
 * OCR ID branch in port-in; iKAD (has an address) uses the work-permit, visa and OCR passport
 * branches.</li>
 * <li>Nothing produces a visa, a foreign card or a validated port-in barcode, so those getters
 * return null.</li>
 * </ul>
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
