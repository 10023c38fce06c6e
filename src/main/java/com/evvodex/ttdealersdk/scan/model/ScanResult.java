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

    public IdDocument getMyKadResult() { return myKad; }
    public IdDocument getMyTenteraResult() { return armyId; }
    public IdDocument getMyPrResult() { return myPr; }
    public IdDocument getVisaResult() { return null; }
    public IdDocument getPassportResult() { return passport != null ? passport : imm13; }
    public IdDocument getWorkPermitResult() { return ikad; }
    public IdDocument getBarcodeResult() { return barcode; }

    public IdDocument getIdentityCard() { return myKad; }
    public IdDocument getMilitaryCard() { return armyId; }
    public IdDocument getForeignerCard() { return null; }
    public IdDocument getResidentCard() { return myPr; }
    public IdDocument getPassport() { return passport != null ? passport : imm13; }
    public IdDocument getVisa() { return ikad; }
    public IdDocument getSimBarcode() { return barcode; }

    public IdDocument getBlinkIdDocument() { return myKad != null ? myKad : myPr; }
    public IdDocument getMrtdDocument() { return passport; }
    public IdDocument getBarcodeDocument() { return null; }
    public IdDocument getOcrIdDocument() { return imm13; }
    public IdDocument getOcrPassportDocument() { return ikad; }
    public IdDocument getBarcodeEntity() { return barcode; }
}
