/*
 * Read-only response saying whether a document was accepted, together with a message.
 */
package com.evvodex.ttdealersdk.entity.response;

public class OkDocEntity {
    private boolean validDocument;
    private String message;

    public boolean isValidDocument() { return validDocument; }
    public String getMessage() { return message; }
}
