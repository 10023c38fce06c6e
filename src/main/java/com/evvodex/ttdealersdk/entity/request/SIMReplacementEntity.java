package com.evvodex.ttdealersdk.entity.request;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A SIM replacement request. The field names are the JSON keys sent to the backend.
 */
public class SIMReplacementEntity implements Serializable {
    private String last8Digit;
    private String fullName;
    private boolean isMalaysian;
    private boolean myTentera;
    private String mobileNumber;
    private String email;
    private String staffLoginId;
    private boolean manual;
    private String nirc;
    private String passport;
    private String imageOne;
    /** Creation time, "yyyy-MM-dd HH:mm:ss". */
    private String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());

    /**
     * The entity's fields as JSON, plus "simNumber" (first8 followed by last8Digit) and
     * "staffLoginId" set to the given value. Null fields are left out.
     */
    public String getJSON(String first8, String staffLoginId) {
        JsonObject json = new Gson().toJsonTree(this).getAsJsonObject();
        json.addProperty("simNumber", first8 + last8Digit);
        json.addProperty("staffLoginId", staffLoginId);
        return json.toString();
    }

    public String getLast8Digit() {
        return last8Digit;
    }

    public String getStaffLoginId() {
        return staffLoginId;
    }

    public String getDate() {
        return date;
    }

    public SIMReplacementEntity setLast8Digit(String last8Digit) {
        this.last8Digit = last8Digit;
        return this;
    }

    public SIMReplacementEntity setFullName(String fullName) {
        this.fullName = fullName;
        return this;
    }

    public SIMReplacementEntity setIsMalaysian(boolean isMalaysian) {
        this.isMalaysian = isMalaysian;
        return this;
    }

    public SIMReplacementEntity setMyTentera(boolean myTentera) {
        this.myTentera = myTentera;
        return this;
    }

    public SIMReplacementEntity setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
        return this;
    }

    public SIMReplacementEntity setEMAIL(String email) {
        this.email = email;
        return this;
    }

    public SIMReplacementEntity setStaffLoginId(String staffLoginId) {
        this.staffLoginId = staffLoginId;
        return this;
    }

    public SIMReplacementEntity setManual(boolean manual) {
        this.manual = manual;
        return this;
    }

    public SIMReplacementEntity setNIRC(String nirc) {
        this.nirc = nirc;
        return this;
    }

    public SIMReplacementEntity setPassport(String passport) {
        this.passport = passport;
        return this;
    }

    public SIMReplacementEntity setImageOne(String imageOne) {
        this.imageOne = imageOne;
        return this;
    }
}
