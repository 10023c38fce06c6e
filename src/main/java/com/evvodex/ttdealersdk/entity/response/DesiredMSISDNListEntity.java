/*
 * Read-only response of a boolean success flag, a message and a list of number strings. With no
 * setters, only reflection-based code such as Gson can fill it.
 */
package com.evvodex.ttdealersdk.entity.response;

import java.util.List;

public class DesiredMSISDNListEntity {
    private boolean resultCode;
    private String message;
    private List<String> desiredMSISDN;

    public boolean getResultCode() { return resultCode; }
    public String getMessage() { return message; }
    public List<String> getDesiredMSISDN() { return desiredMSISDN; }
}
