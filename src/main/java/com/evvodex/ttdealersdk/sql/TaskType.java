package com.evvodex.ttdealersdk.sql;

/** getValue(), the number kept in the task table, is the position: 0, 1, 2. */
public enum TaskType {
    SIM_REGISTRATION,
    SIM_REPLACEMENT,
    PORT_IN;

    public int getValue() { return ordinal(); }
}
