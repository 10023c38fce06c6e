/*
 * Static helpers for Microblink scanning: BlinkID and MRTD recognizers are set to return the full
 * document image, and the UI settings get a help Intent.
 */
package com.evvodex.ttdealersdk.scan;

import android.content.Intent;

import com.microblink.entities.recognizers.Recognizer;
import com.microblink.entities.recognizers.blinkid.generic.BlinkIdRecognizer;
import com.microblink.entities.recognizers.blinkid.mrtd.MrtdRecognizer;
import com.microblink.uisettings.UISettings;

public class ScanConfigurator {

    public static void configureRecognizer(Recognizer recognizer) {
        // Other recognizer types are left unchanged, and a null recognizer fails both checks and
        // is ignored.
        if (recognizer instanceof BlinkIdRecognizer || recognizer instanceof MrtdRecognizer) {
            recognizer.setReturnFullDocumentImage(true);
        }
    }

    public static void configureUiSettings(UISettings uiSettings, Intent helpIntent) {
        uiSettings.setHelpIntent(helpIntent);
    }
}
