// Stand-in for the scanner SDK's document scan screen settings.
package com.microblink.uisettings;

import com.microblink.entities.recognizers.RecognizerBundle;

public class DocumentUISettings extends UISettings {
    public DocumentUISettings(RecognizerBundle recognizerBundle) { super(recognizerBundle); }
}
