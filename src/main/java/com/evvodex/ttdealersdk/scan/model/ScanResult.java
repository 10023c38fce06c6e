/*
 * Holds at most one IdDocument per recognised kind, each null until set. Two accessors choose
 * between related kinds so callers can ask for either one with a fixed preference.
 */
package com.evvodex.ttdealersdk.scan.model;

public class ScanResult {

    private IdDocument myKad, myPr, ikad, armyId, imm13, passport, barcode;

    public void setMyKad(IdDocument myKad) { this.myKad = myKad; }
    public void setMyPr(IdDocument myPr) { this.myPr = myPr; }
    public void setIkad(IdDocument ikad) { this.ikad = ikad; }
    public void setArmyId(IdDocument armyId) { this.armyId = armyId; }
    public void setImm13(IdDocument imm13) { this.imm13 = imm13; }
    public void setPassport(IdDocument passport) { this.passport = passport; }
    public void setBarcode(IdDocument barcode) { this.barcode = barcode; }

    public IdDocument getMyKad() { return myKad; }
    public IdDocument getMyPr() { return myPr; }
    public IdDocument getIkad() { return ikad; }
    public IdDocument getArmyId() { return armyId; }
    public IdDocument getImm13() { return imm13; }
    public IdDocument getPassport() { return passport; }
    public IdDocument getBarcode() { return barcode; }
    // No recognizer reads a work permit or a visa.
    public IdDocument getWorkPermit() { return null; }
    public IdDocument getVisa() { return null; }

    /**
     * MyKad wins when both are set; the result is null only when neither was set.
     */
    public IdDocument getMyKadOrMyPr() { return myKad != null ? myKad : myPr; }
    /**
     * Passport wins over IMM13; the result is null only when both are missing.
     */
    public IdDocument getPassportOrImm13() { return passport != null ? passport : imm13; }
}
