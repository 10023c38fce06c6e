package com.evvodex.ttdealersdk.sql;

/**
 * The kind of a stored task; getValue() is the number kept in the task table.
 */
public enum TaskType {
    SIM_REGISTRATION(0),
    SIM_REPLACEMENT(1),
    PORT_IN(2);

    private final int value;

    TaskType(int value) {
        this.value = value;
    }

    public int getValue() {
        return value;
    }
}
