/*
 * One postcode record with its city and state id; the JSON key state_id maps onto stateId.
 */
package com.evvodex.ttdealersdk.entity.response.postcode;

import com.google.gson.annotations.SerializedName;

public class PostcodeEntity {
    private String postcode, city;
    @SerializedName("state_id")
    private String stateId;
    /**
     * Transient, so Gson neither reads nor writes it. PostcodeRootEntity.setup fills it with the
     * state's name through the package-private setter.
     */
    private transient String state;

    public String getPostcode() { return postcode; }
    public String getCity() { return city; }
    public String getStateId() { return stateId; }
    public String getState() { return state; }
    void setState(String state) { this.state = state; }
}
