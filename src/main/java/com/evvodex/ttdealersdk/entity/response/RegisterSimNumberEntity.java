/*
 * Read-only response with an nclRestriction string and a herogo flag that is false unless set.
 */
package com.evvodex.ttdealersdk.entity.response;

public class RegisterSimNumberEntity {
    private String nclRestriction;
    private boolean herogo;

    public String getNclRestriction() { return nclRestriction; }
    public boolean isHerogo() { return herogo; }
}
