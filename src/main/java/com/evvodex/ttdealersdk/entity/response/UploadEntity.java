/*
 * Read-only upload response: a boolean resultCode plus message, code and msisdn strings, none of
 * them settable.
 */
package com.evvodex.ttdealersdk.entity.response;

public class UploadEntity {
    private boolean resultCode;
    private String message, code, msisdn;

    public boolean getResultCode() { return resultCode; }
    public String getMessage() { return message; }
    public String getCode() { return code; }
    public String getMsisdn() { return msisdn; }
}
