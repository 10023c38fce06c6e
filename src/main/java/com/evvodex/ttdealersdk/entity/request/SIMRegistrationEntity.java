/*
 * Serializable form data for a SIM registration, filled through chained setters. It also holds two
 * package-level helpers that PortInEntity and SIMReplacementEntity use as well: now() for the
 * creation timestamp and toJSON() for the upload body. toJSON turns any entity into a Gson tree
 * and then sets simNumber and staffLoginId on it. Those two keys therefore always come from the
 * arguments. date is fixed when the object is constructed.
 */
package com.evvodex.ttdealersdk.entity.request;

import com.google.gson.*;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.*;

public class SIMRegistrationEntity implements Serializable {
    private String last8Digit, blockedNumber, fullName, dob;
    /**
     * Kept boxed so an unset gender stays null and Gson omits it by default, rather than sending
     * false.
     */
    private Boolean isMale;
    private boolean myTentera, isMalaysian;
    private String address, postcode, city, state, country, alternatePhoneNumber, email;
    private boolean manual;
    private String webOrderId;
    private boolean oku;
    private String staffLoginId, nirc, nationality, passport, imageOne, okuImageOne, okuImageTwo;
    private String msisdn, herogoValidateIccidReqBody;
    /**
     * A field initializer, so the stamp records when the entity was created, not when it is
     * serialized.
     */
    private String date = now();

    /**
     * Formats the current moment in the default time zone. The English locale keeps digits and
     * separators plain whatever the device language. E.g. five past two in the afternoon prints
     * its time part as 14:05:00.
     */
    static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());
    }

    /**
     * Gson's default settings skip null and transient fields. addProperty replaces any member with
     * the same name, so an entity's own staffLoginId or simNumber field is always overwritten by
     * the arguments.
     */
    static String toJSON(Object entity, String simNumber, String staffLoginId) {
        JsonObject json = new Gson().toJsonTree(entity).getAsJsonObject();
        json.addProperty("simNumber", simNumber);
        json.addProperty("staffLoginId", staffLoginId);
        return json.toString();
    }

    /**
     * Plain string concatenation builds the full SIM number; e.g. first8 "11112222" and last8Digit
     * "33334444" give "1111222233334444". The staffLoginId passed in takes the place of the field.
     */
    public String getJSON(String first8, String staffLoginId) { return toJSON(this, first8 + last8Digit, staffLoginId); }
    public String getLast8Digit() { return last8Digit; }
    public String getStaffLoginId() { return staffLoginId; }
    public String getDate() { return date; }
    public SIMRegistrationEntity setLast8Digit(String last8Digit) { this.last8Digit = last8Digit; return this; }
    public SIMRegistrationEntity setBlockedNumber(String blockedNumber) { this.blockedNumber = blockedNumber; return this; }
    public SIMRegistrationEntity setFullName(String fullName) { this.fullName = fullName; return this; }
    public SIMRegistrationEntity setDOB(String dob) { this.dob = dob; return this; }
    public SIMRegistrationEntity setIsMale(Boolean isMale) { this.isMale = isMale; return this; }
    public SIMRegistrationEntity setMyTentera(boolean myTentera) { this.myTentera = myTentera; return this; }
    public SIMRegistrationEntity setIsMalaysian(boolean isMalaysian) { this.isMalaysian = isMalaysian; return this; }
    public SIMRegistrationEntity setAddress(String address) { this.address = address; return this; }
    public SIMRegistrationEntity setPostcode(String postcode) { this.postcode = postcode; return this; }
    public SIMRegistrationEntity setCity(String city) { this.city = city; return this; }
    public SIMRegistrationEntity setState(String state) { this.state = state; return this; }
    public SIMRegistrationEntity setCountry(String country) { this.country = country; return this; }
    public SIMRegistrationEntity setAlternatePhoneNumber(String alternatePhoneNumber) { this.alternatePhoneNumber = alternatePhoneNumber; return this; }
    public SIMRegistrationEntity setEMAIL(String email) { this.email = email; return this; }
    public SIMRegistrationEntity setManual(boolean manual) { this.manual = manual; return this; }
    public SIMRegistrationEntity setWebOrderId(String webOrderId) { this.webOrderId = webOrderId; return this; }
    public SIMRegistrationEntity setOKU(boolean oku) { this.oku = oku; return this; }
    public SIMRegistrationEntity setStaffLoginId(String staffLoginId) { this.staffLoginId = staffLoginId; return this; }
    public SIMRegistrationEntity setNIRC(String nirc) { this.nirc = nirc; return this; }
    public SIMRegistrationEntity setNationality(String nationality) { this.nationality = nationality; return this; }
    public SIMRegistrationEntity setPassport(String passport) { this.passport = passport; return this; }
    public SIMRegistrationEntity setImageOne(String imageOne) { this.imageOne = imageOne; return this; }
    public SIMRegistrationEntity setOkuImageOne(String okuImageOne) { this.okuImageOne = okuImageOne; return this; }
    public SIMRegistrationEntity setOkuImageTwo(String okuImageTwo) { this.okuImageTwo = okuImageTwo; return this; }
    public SIMRegistrationEntity setMsisdn(String msisdn) { this.msisdn = msisdn; return this; }
    public SIMRegistrationEntity setHerogoValidateIccidReqBody(String herogoValidateIccidReqBody) { this.herogoValidateIccidReqBody = herogoValidateIccidReqBody; return this; }
}
