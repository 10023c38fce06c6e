// Stand-in for the scanner SDK's date result: the date as printed on the document.
package com.microblink.entities.recognizers.blinkid;

import java.io.Serializable;

public class DateResult implements Serializable {
    private final String originalDateString;

    public DateResult(String originalDateString) {
        this.originalDateString = originalDateString;
    }

    public String getOriginalDateString() {
        return originalDateString;
    }
}
