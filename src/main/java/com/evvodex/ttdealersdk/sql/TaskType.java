/*
 * Task kinds whose integer value is their declaration position, starting at zero.
 */
package com.evvodex.ttdealersdk.sql;

public enum TaskType {
    SIM_REGISTRATION,
    SIM_REPLACEMENT,
    PORT_IN;

    public int getValue() { return ordinal(); }
}
