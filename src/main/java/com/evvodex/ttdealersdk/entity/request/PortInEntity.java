/*
 * Serializable form data for a port-in request, filled through chained setters that each return
 * this. getJSON turns every non-null field into JSON through SIMRegistrationEntity.toJSON. It then
 * adds simNumber, made from the caller's first eight digits plus the first port-in entry's SIM
 * number. It also sets staffLoginId from its argument, replacing the field of that name. date is
 * stamped when the object is created.
 */
package com.evvodex.ttdealersdk.entity.request;

import java.io.Serializable;
import java.util.List;

public class PortInEntity implements Serializable {
    private String fullName, dob;
    /**
     * Kept boxed so that an unset gender stays null and, under Gson's defaults, is left out of the
     * JSON instead of being sent as false.
     */
    private Boolean isMale;
    private boolean isMalaysian;
    private String address, postcode, city, state, country, serviceProvider, email;
    private boolean manual;
    private List<PortInValidityEntity> portIns;
    private boolean oku;
    private String staffLoginId, nirc, nationality, passport, imageOne, okuImageOne, okuImageTwo;
    /**
     * Set once at construction in the yyyy-MM-dd HH:mm:ss form of SIMRegistrationEntity.now(), not
     * at serialization time.
     */
    private String date = SIMRegistrationEntity.now();

    /**
     * The staffLoginId argument, not the field, ends up in the JSON. E.g. first8 "11112222" and a
     * first entry with SIM number "33334444" give simNumber "1111222233334444".
     */
    public String getJSON(String first8, String staffLoginId) { return SIMRegistrationEntity.toJSON(this, first8 + getLast8Digit(), staffLoginId); }
    public String getLast8Digit() {
        // Only the first entry counts; a null or empty list gives null.
        return portIns == null || portIns.isEmpty() ? null : portIns.get(0).getSimNumber();
    }

    public String getStaffLoginId() { return staffLoginId; }
    public String getDate() { return date; }
    public PortInEntity setFullname(String fullName) { this.fullName = fullName; return this; }
    public PortInEntity setDOB(String dob) { this.dob = dob; return this; }
    public PortInEntity setIsMale(Boolean isMale) { this.isMale = isMale; return this; }
    public PortInEntity setIsMalaysian(boolean isMalaysian) { this.isMalaysian = isMalaysian; return this; }
    public PortInEntity setAddress(String address) { this.address = address; return this; }
    public PortInEntity setPostcode(String postcode) { this.postcode = postcode; return this; }
    public PortInEntity setCity(String city) { this.city = city; return this; }
    public PortInEntity setState(String state) { this.state = state; return this; }
    public PortInEntity setCountry(String country) { this.country = country; return this; }
    public PortInEntity setServiceProvider(String serviceProvider) { this.serviceProvider = serviceProvider; return this; }
    public PortInEntity setEMAIL(String email) { this.email = email; return this; }
    public PortInEntity setManual(boolean manual) { this.manual = manual; return this; }
    public PortInEntity setPortIns(List<PortInValidityEntity> portIns) { this.portIns = portIns; return this; }
    public PortInEntity setOKU(boolean oku) { this.oku = oku; return this; }
    public PortInEntity setStaffLoginId(String staffLoginId) { this.staffLoginId = staffLoginId; return this; }
    public PortInEntity setNIRC(String nirc) { this.nirc = nirc; return this; }
    public PortInEntity setNationality(String nationality) { this.nationality = nationality; return this; }
    public PortInEntity setPassport(String passport) { this.passport = passport; return this; }
    public PortInEntity setImageOne(String imageOne) { this.imageOne = imageOne; return this; }
    public PortInEntity setOkuImageOne(String okuImageOne) { this.okuImageOne = okuImageOne; return this; }
    public PortInEntity setOkuImageTwo(String okuImageTwo) { this.okuImageTwo = okuImageTwo; return this; }
}
