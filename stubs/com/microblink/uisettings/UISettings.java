// Stand-in for the scanner SDK's UISettings: which recognizers a scan screen runs.
package com.microblink.uisettings;

import android.content.Intent;

import com.microblink.entities.recognizers.RecognizerBundle;

public abstract class UISettings {
    private final RecognizerBundle recognizerBundle;

    protected UISettings(RecognizerBundle recognizerBundle) {
        this.recognizerBundle = recognizerBundle;
    }

    private Intent helpIntent;

    /** The screen the scan screen offers as help; null offers none. */
    public void setHelpIntent(Intent helpIntent) {
        this.helpIntent = helpIntent;
    }

    public RecognizerBundle getRecognizerBundle() {
        return recognizerBundle;
    }
}
