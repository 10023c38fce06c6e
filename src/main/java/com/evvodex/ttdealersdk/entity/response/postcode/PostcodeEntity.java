package com.evvodex.ttdealersdk.entity.response.postcode;

import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "postcode" array in assets/Postcode.json. The state name is not in the entry:
 * PostcodeRootEntity.setup() fills it from the state id.
 */
public class PostcodeEntity {
    private String postcode;
    private String city;
    @SerializedName("state_id")
    private String stateId;
    private transient String state;

    public String getPostcode() {
        return postcode;
    }

    public String getCity() {
        return city;
    }

    public String getCityName() {
        return city;
    }

    public String getStateId() {
        return stateId;
    }

    /** The state name, set by PostcodeRootEntity.setup(). */
    public String getState() {
        return state;
    }

    void setState(String state) {
        this.state = state;
    }
}
