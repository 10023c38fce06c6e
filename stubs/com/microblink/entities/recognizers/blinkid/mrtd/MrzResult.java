// Stand-in for the scanner SDK's MRZ result: the fields of a machine-readable zone.
package com.microblink.entities.recognizers.blinkid.mrtd;

import com.microblink.entities.recognizers.blinkid.DateResult;

public class MrzResult implements java.io.Serializable {
    private boolean mrzParsed;
    private String documentNumber;
    private DateResult dateOfBirth;
    private String primaryId, secondaryId, gender, nationality;
    private MrtdDocumentType documentType;

    public boolean isMrzParsed() { return mrzParsed; }
    /**
     * The setters exist only in this stub, so a result can be built by hand; the scanner SDK's
     * MrzResult offers getters only and its recognizer fills it in.
     */
    public MrzResult setMrzParsed(boolean mrzParsed) { this.mrzParsed = mrzParsed; return this; }
    public String getDocumentNumber() { return documentNumber; }
    public MrzResult setDocumentNumber(String documentNumber) { this.documentNumber = documentNumber; return this; }
    public DateResult getDateOfBirth() { return dateOfBirth; }
    public MrzResult setDateOfBirth(DateResult dateOfBirth) { this.dateOfBirth = dateOfBirth; return this; }
    public String getPrimaryId() { return primaryId; }
    public MrzResult setPrimaryId(String primaryId) { this.primaryId = primaryId; return this; }
    public String getSecondaryId() { return secondaryId; }
    public MrzResult setSecondaryId(String secondaryId) { this.secondaryId = secondaryId; return this; }
    public String getGender() { return gender; }
    public MrzResult setGender(String gender) { this.gender = gender; return this; }
    public String getNationality() { return nationality; }
    public MrzResult setNationality(String nationality) { this.nationality = nationality; return this; }
    public MrtdDocumentType getDocumentType() { return documentType; }
    public MrzResult setDocumentType(MrtdDocumentType documentType) { this.documentType = documentType; return this; }
}
