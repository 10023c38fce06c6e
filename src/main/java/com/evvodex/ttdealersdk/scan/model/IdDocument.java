/*
 * Normalised result of scanning one identity document: its DocumentType plus string fields, any of
 * which stays null until set. Setters return this, so one chained expression can build a whole
 * document. getSummary flattens every field into a single line.
 */
package com.evvodex.ttdealersdk.scan.model;

import com.evvodex.ttdealersdk.scan.DocumentType;

public class IdDocument {

    private DocumentType documentType;
    /**
     * nationality and nationalityCode are stored separately, and nothing here derives one from the
     * other.
     */
    private String fullName, idNumber, armyNumber, passportNumber, nationality, nationalityCode, gender,
            dateOfBirth, postcode, address, barcode;

    public DocumentType getDocumentType() { return documentType; }
    public IdDocument setDocumentType(DocumentType documentType) { this.documentType = documentType; return this; }
    public String getFullName() { return fullName; }
    public IdDocument setFullName(String fullName) { this.fullName = fullName; return this; }
    public String getIdNumber() { return idNumber; }
    public IdDocument setIdNumber(String idNumber) { this.idNumber = idNumber; return this; }
    public String getArmyNumber() { return armyNumber; }
    public IdDocument setArmyNumber(String armyNumber) { this.armyNumber = armyNumber; return this; }
    public String getPassportNumber() { return passportNumber; }
    public IdDocument setPassportNumber(String passportNumber) { this.passportNumber = passportNumber; return this; }
    public String getNationality() { return nationality; }
    public IdDocument setNationality(String nationality) { this.nationality = nationality; return this; }
    public String getNationalityCode() { return nationalityCode; }
    public IdDocument setNationalityCode(String nationalityCode) { this.nationalityCode = nationalityCode; return this; }
    public String getGender() { return gender; }
    public IdDocument setGender(String gender) { this.gender = gender; return this; }
    public String getDateOfBirth() { return dateOfBirth; }
    public IdDocument setDateOfBirth(String dateOfBirth) { this.dateOfBirth = dateOfBirth; return this; }
    public String getPostcode() { return postcode; }
    public IdDocument setPostcode(String postcode) { this.postcode = postcode; return this; }
    public String getAddress() { return address; }
    public IdDocument setAddress(String address) { this.address = address; return this; }
    public String getBarcode() { return barcode; }
    public IdDocument setBarcode(String barcode) { this.barcode = barcode; return this; }

    /**
     * Concatenation prints the enum by name and unset fields as the text "null", e.g.
     * "type=PASSPORT, name=null, ...". Every personal field appears, so the line carries the full
     * id number, date of birth and address.
     */
    public String getSummary() {
        return "type=" + documentType + ", name=" + fullName + ", id=" + idNumber + ", army=" + armyNumber
                + ", passport=" + passportNumber + ", nationality=" + nationality
                + ", nationalityCode=" + nationalityCode + ", gender=" + gender + ", dob=" + dateOfBirth
                + ", address=" + address + ", postcode=" + postcode + ", barcode=" + barcode;
    }
}
