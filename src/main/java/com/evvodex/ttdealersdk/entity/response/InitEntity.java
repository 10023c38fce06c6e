/*
 * Read-only response holding a boolean resultCode plus message, mircroBlinkLicenseKey and apiKey
 * strings. It has no setters.
 */
package com.evvodex.ttdealersdk.entity.response;

public class InitEntity {
    private boolean resultCode;
    private String message, mircroBlinkLicenseKey, apiKey;

    public boolean getResultCode() { return resultCode; }
    public String getMessage() { return message; }
    public String getMircroBlinkLicenseKey() { return mircroBlinkLicenseKey; }
    public String getApiKey() { return apiKey; }
}
