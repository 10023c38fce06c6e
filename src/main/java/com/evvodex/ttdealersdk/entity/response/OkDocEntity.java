package com.evvodex.ttdealersdk.entity.response;

/** Reply to app/okayDoc/validateID, filled by Gson. */
public class OkDocEntity {
    private boolean validDocument;
    private String message;

    public boolean isValidDocument() { return validDocument; }
    public String getMessage() { return message; }
}
