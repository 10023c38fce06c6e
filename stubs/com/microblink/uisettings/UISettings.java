// Stand-in for the scanner SDK's UISettings: the stand-in scan screen needs no settings; no help screen.
package com.microblink.uisettings;

import android.content.Intent;

import com.microblink.entities.recognizers.RecognizerBundle;

public abstract class UISettings {
    protected UISettings(RecognizerBundle recognizerBundle) { }

    public void setHelpIntent(Intent helpIntent) { }
}
