// Stand-in for the scanner SDK's date as printed on a document.
package com.microblink.entities.recognizers.blinkid;

public class DateResult implements java.io.Serializable {
    private final String originalDateString;

    /**
     * Keeps only the text; the SDK's DateResult also gives the parsed date.
     */
    public DateResult(String originalDateString) { this.originalDateString = originalDateString; }

    public String getOriginalDateString() { return originalDateString; }
}
