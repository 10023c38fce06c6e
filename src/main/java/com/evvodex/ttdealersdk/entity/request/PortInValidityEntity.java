/*
 * Holds one SIM-number and number-to-port pair. isAbleToPortIn accepts the pair only when the SIM
 * number is exactly eight characters that CommonUtils.isNumeric accepts, and msisdnToPortIn is
 * present and passes CommonUtils.isMobileNumber. The null checks run first, so neither helper is
 * ever handed null.
 */
package com.evvodex.ttdealersdk.entity.request;

import com.evvodex.ttdealersdk.util.CommonUtils;

import java.io.Serializable;

public class PortInValidityEntity implements Serializable {
    private String simNumber, msisdnToPortIn;

    public String getSimNumber() { return simNumber; }
    public PortInValidityEntity setSimNumber(String simNumber) { this.simNumber = simNumber; return this; }
    public PortInValidityEntity setMsisdnToPortIn(String msisdnToPortIn) { this.msisdnToPortIn = msisdnToPortIn; return this; }

    public boolean isAbleToPortIn() {
        return simNumber != null && simNumber.length() == 8 && CommonUtils.isNumeric(simNumber)
                && msisdnToPortIn != null && CommonUtils.isMobileNumber(msisdnToPortIn);
    }
}
