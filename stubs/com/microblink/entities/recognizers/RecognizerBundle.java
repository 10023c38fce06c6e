// Stand-in for the scanner SDK's RecognizerBundle: results travel in an Intent.
package com.microblink.entities.recognizers;

import android.content.Intent;

import java.util.*;

public class RecognizerBundle {
    private static final String EXTRA_RESULTS = "com.microblink.results";
    private final Recognizer<?>[] recognizers;

    public RecognizerBundle(Recognizer<?>... recognizers) { this.recognizers = recognizers; }

    public Recognizer<?>[] getRecognizers() { return recognizers; }

    /**
     * Ignores MicroblinkSDK's intent data transfer mode, which the SDK's bundle follows when
     * saving.
     */
    public void saveToIntent(Intent intent) {
        intent.putExtra(EXTRA_RESULTS, new ArrayList<>(Arrays.stream(recognizers).map(Recognizer::getResult).toList()));
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    public void loadFromIntent(Intent intent) {
        ArrayList<?> results = (ArrayList<?>) intent.getSerializableExtra(EXTRA_RESULTS);
        if (results == null) {
            return;
        }
        for (Recognizer recognizer : recognizers) {
            for (Object result : results) {
                if (result.getClass() == recognizer.getResult().getClass()) {
                    recognizer.setResult((Recognizer.Result) result);
                }
            }
        }
    }
}
