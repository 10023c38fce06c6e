// Stand-in for the scanner SDK's UISettings: which recognizers a scan runs; no help screen.
package com.microblink.uisettings;

import android.content.Intent;

import com.microblink.entities.recognizers.RecognizerBundle;

public abstract class UISettings {
    private final RecognizerBundle recognizerBundle;

    protected UISettings(RecognizerBundle recognizerBundle) { this.recognizerBundle = recognizerBundle; }

    public void setHelpIntent(Intent helpIntent) { }

    public RecognizerBundle getRecognizerBundle() { return recognizerBundle; }
}
