/*
 * Serializable form data for a SIM replacement, filled by chained setters. getJSON reuses
 * SIMRegistrationEntity.toJSON, so the body holds every non-null field plus two keys from the
 * arguments. simNumber is the caller's first eight digits joined to last8Digit. staffLoginId takes
 * the passed value instead of the field's. date is stamped at construction with
 * SIMRegistrationEntity.now().
 */
package com.evvodex.ttdealersdk.entity.request;

import java.io.Serializable;

public class SIMReplacementEntity implements Serializable {
    private String last8Digit, fullName;
    /**
     * Primitive flags default to false and are always serialized, unlike unset strings, which Gson
     * leaves out.
     */
    private boolean isMalaysian, myTentera;
    private String mobileNumber, email, staffLoginId;
    private boolean manual;
    private String nirc, passport, imageOne;
    private String date = SIMRegistrationEntity.now();

    public String getJSON(String first8, String staffLoginId) { return SIMRegistrationEntity.toJSON(this, first8 + last8Digit, staffLoginId); }
    public String getLast8Digit() { return last8Digit; }
    public String getStaffLoginId() { return staffLoginId; }
    public String getDate() { return date; }
    public SIMReplacementEntity setLast8Digit(String last8Digit) { this.last8Digit = last8Digit; return this; }
    public SIMReplacementEntity setFullName(String fullName) { this.fullName = fullName; return this; }
    public SIMReplacementEntity setIsMalaysian(boolean isMalaysian) { this.isMalaysian = isMalaysian; return this; }
    public SIMReplacementEntity setMyTentera(boolean myTentera) { this.myTentera = myTentera; return this; }
    public SIMReplacementEntity setMobileNumber(String mobileNumber) { this.mobileNumber = mobileNumber; return this; }
    public SIMReplacementEntity setEMAIL(String email) { this.email = email; return this; }
    public SIMReplacementEntity setStaffLoginId(String staffLoginId) { this.staffLoginId = staffLoginId; return this; }
    public SIMReplacementEntity setManual(boolean manual) { this.manual = manual; return this; }
    public SIMReplacementEntity setNIRC(String nirc) { this.nirc = nirc; return this; }
    public SIMReplacementEntity setPassport(String passport) { this.passport = passport; return this; }
    public SIMReplacementEntity setImageOne(String imageOne) { this.imageOne = imageOne; return this; }
}
