package com.evvodex.ttdealersdk.entity.response;

/** Reply to the registration, replacement and port-in uploads, filled by Gson. */
public class UploadEntity {
    private boolean resultCode;
    private String message, code, msisdn;

    public boolean getResultCode() { return resultCode; }
    public String getMessage() { return message; }
    public String getCode() { return code; }
    public String getMsisdn() { return msisdn; }
}
