package com.evvodex.ttdealersdk.scan.model;

import com.evvodex.ttdealersdk.scan.DocumentType;

/**
 * One scanned or card-read document. The scanner and the card reader fill it and the activities
 * read it back to fill their forms. Every setter returns this document, so calls can be chained.
 */
public class IdDocument {

    private DocumentType documentType;
    private String fullName;
    /** The 12-digit IC number (MyKad, MyPR, and the IC number printed on a MyTentera card). */
    private String idNumber;
    /** The MyTentera army number. */
    private String armyNumber;
    /** The document number of a passport, an iKAD or an MRZ card. */
    private String passportNumber;
    /** The nationality as a display name. */
    private String nationality;
    /** The three-letter nationality code read from an MRZ. */
    private String nationalityCode;
    /** "MALE" or "FEMALE". */
    private String gender;
    /** "yyyy-MM-dd". */
    private String dateOfBirth;
    private String postcode;
    private String address;
    /** The text of a scanned SIM barcode. */
    private String barcode;

    public DocumentType getDocumentType() {
        return documentType;
    }

    public IdDocument setDocumentType(DocumentType documentType) {
        this.documentType = documentType;
        return this;
    }

    public String getFullName() {
        return fullName;
    }

    public IdDocument setFullName(String fullName) {
        this.fullName = fullName;
        return this;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public IdDocument setIdNumber(String idNumber) {
        this.idNumber = idNumber;
        return this;
    }

    public String getArmyNumber() {
        return armyNumber;
    }

    public IdDocument setArmyNumber(String armyNumber) {
        this.armyNumber = armyNumber;
        return this;
    }

    public String getPassportNumber() {
        return passportNumber;
    }

    public IdDocument setPassportNumber(String passportNumber) {
        this.passportNumber = passportNumber;
        return this;
    }

    public String getNationality() {
        return nationality;
    }

    public IdDocument setNationality(String nationality) {
        this.nationality = nationality;
        return this;
    }

    public String getNationalityCode() {
        return nationalityCode;
    }

    public IdDocument setNationalityCode(String nationalityCode) {
        this.nationalityCode = nationalityCode;
        return this;
    }

    public String getGender() {
        return gender;
    }

    public IdDocument setGender(String gender) {
        this.gender = gender;
        return this;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public IdDocument setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
        return this;
    }

    public String getPostcode() {
        return postcode;
    }

    public IdDocument setPostcode(String postcode) {
        this.postcode = postcode;
        return this;
    }

    public String getAddress() {
        return address;
    }

    public IdDocument setAddress(String address) {
        this.address = address;
        return this;
    }

    public String getBarcode() {
        return barcode;
    }

    public IdDocument setBarcode(String barcode) {
        this.barcode = barcode;
        return this;
    }

    /**
     * A one-line description of the fields, for logs.
     */
    public String getSummary() {
        return "type=" + documentType
                + ", name=" + fullName
                + ", id=" + idNumber
                + ", army=" + armyNumber
                + ", passport=" + passportNumber
                + ", nationality=" + nationality
                + ", nationalityCode=" + nationalityCode
                + ", gender=" + gender
                + ", dob=" + dateOfBirth
                + ", address=" + address
                + ", postcode=" + postcode
                + ", barcode=" + barcode;
    }
}
