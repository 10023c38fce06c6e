// Stand-in for the scanner SDK's DocumentUISettings: the settings of a document scan screen.
package com.microblink.uisettings;

import com.microblink.entities.recognizers.RecognizerBundle;

public class DocumentUISettings extends UISettings {
    public DocumentUISettings(RecognizerBundle recognizerBundle) {
        super(recognizerBundle);
    }
}
