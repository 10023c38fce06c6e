package com.evvodex.ttdealersdk.scan;

import android.content.Intent;

import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.microblink.entities.recognizers.blinkid.mrtd.MrtdRecognizer;
import com.microblink.uisettings.UISettings;

/**
 * Settings shared by every scan that DocumentScanner starts.
 */
public class ScanConfigurator {

    /**
     * Makes the document recognizers return the full document image, which DocumentScanner saves
     * as the identity photo. Other recognizers are left as they are.
     */
    public static void configureRecognizer(Recognizer recognizer) {
        if (recognizer instanceof BlinkIdRecognizer) {
            ((BlinkIdRecognizer) recognizer).setReturnFullDocumentImage(true);
        } else if (recognizer instanceof MrtdRecognizer) {
            ((MrtdRecognizer) recognizer).setReturnFullDocumentImage(true);
        }
    }

    /**
     * Sets up the scan screen. The help intent is offered from the scan screen; null means no
     * help screen.
     */
    public static void configureUiSettings(UISettings uiSettings, Intent helpIntent) {
        uiSettings.setHelpIntent(helpIntent);
    }
}
