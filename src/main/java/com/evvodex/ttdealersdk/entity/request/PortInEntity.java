package com.evvodex.ttdealersdk.entity.request;

import com.google.gson.Gson;
import com.google.gson.JsonObject;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * A port-in request. The field names are the JSON keys sent to the backend.
 */
public class PortInEntity implements Serializable {
    private String fullName;
    private String dob;
    private Boolean isMale;
    private boolean isMalaysian;
    private String address;
    private String postcode;
    private String city;
    private String state;
    private String country;
    private String serviceProvider;
    private String email;
    private boolean manual;
    private List<PortInValidityEntity> portIns;
    private boolean oku;
    private String staffLoginId;
    private String nirc;
    private String nationality;
    private String passport;
    private String imageOne;
    private String okuImageOne;
    private String okuImageTwo;
    /** Creation time, "yyyy-MM-dd HH:mm:ss". */
    private String date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(new Date());

    /**
     * The entity's fields as JSON, plus "simNumber" (first8 followed by getLast8Digit()) and
     * "staffLoginId" set to the given value. Null fields are left out.
     */
    public String getJSON(String first8, String staffLoginId) {
        JsonObject json = new Gson().toJsonTree(this).getAsJsonObject();
        json.addProperty("simNumber", first8 + getLast8Digit());
        json.addProperty("staffLoginId", staffLoginId);
        return json.toString();
    }

    /**
     * The SIM number of the first port-in row, or null when there are no rows. There is no
     * field of its own: the rows hold the SIM numbers.
     */
    public String getLast8Digit() {
        if (portIns == null || portIns.isEmpty()) {
            return null;
        }
        return portIns.get(0).getSimNumber();
    }

    public String getStaffLoginId() {
        return staffLoginId;
    }

    public String getDate() {
        return date;
    }

    public PortInEntity setFullname(String fullName) {
        this.fullName = fullName;
        return this;
    }

    public PortInEntity setDOB(String dob) {
        this.dob = dob;
        return this;
    }

    public PortInEntity setIsMale(Boolean isMale) {
        this.isMale = isMale;
        return this;
    }

    public PortInEntity setIsMalaysian(boolean isMalaysian) {
        this.isMalaysian = isMalaysian;
        return this;
    }

    public PortInEntity setAddress(String address) {
        this.address = address;
        return this;
    }

    public PortInEntity setPostcode(String postcode) {
        this.postcode = postcode;
        return this;
    }

    public PortInEntity setCity(String city) {
        this.city = city;
        return this;
    }

    public PortInEntity setState(String state) {
        this.state = state;
        return this;
    }

    public PortInEntity setCountry(String country) {
        this.country = country;
        return this;
    }

    public PortInEntity setServiceProvider(String serviceProvider) {
        this.serviceProvider = serviceProvider;
        return this;
    }

    public PortInEntity setEMAIL(String email) {
        this.email = email;
        return this;
    }

    public PortInEntity setManual(boolean manual) {
        this.manual = manual;
        return this;
    }

    public PortInEntity setPortIns(List<PortInValidityEntity> portIns) {
        this.portIns = portIns;
        return this;
    }

    public PortInEntity setOKU(boolean oku) {
        this.oku = oku;
        return this;
    }

    public PortInEntity setStaffLoginId(String staffLoginId) {
        this.staffLoginId = staffLoginId;
        return this;
    }

    public PortInEntity setNIRC(String nirc) {
        this.nirc = nirc;
        return this;
    }

    public PortInEntity setNationality(String nationality) {
        this.nationality = nationality;
        return this;
    }

    public PortInEntity setPassport(String passport) {
        this.passport = passport;
        return this;
    }

    public PortInEntity setImageOne(String imageOne) {
        this.imageOne = imageOne;
        return this;
    }

    public PortInEntity setOkuImageOne(String okuImageOne) {
        this.okuImageOne = okuImageOne;
        return this;
    }

    public PortInEntity setOkuImageTwo(String okuImageTwo) {
        this.okuImageTwo = okuImageTwo;
        return this;
    }
}
