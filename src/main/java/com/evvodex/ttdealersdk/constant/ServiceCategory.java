package com.evvodex.ttdealersdk.constant;

/**
 * The flow a session runs: SIM registration, SIM replacement or port-in.
 */
public enum ServiceCategory {
    SIM_REG_AUTO,
    SIM_REPLACEMENT_AUTO,
    PORT_IN_AUTO
}
