/*
 * The three automated flows: SIM registration, SIM replacement and port-in.
 */
package com.evvodex.ttdealersdk.constant;

public enum ServiceCategory {
    SIM_REG_AUTO,
    SIM_REPLACEMENT_AUTO,
    PORT_IN_AUTO
}
