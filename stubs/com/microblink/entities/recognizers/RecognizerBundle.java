// Stand-in for the scanner SDK's RecognizerBundle: a set of recognizers whose results are saved to and loaded from an Intent.
package com.microblink.entities.recognizers;

import android.content.Intent;

import java.util.ArrayList;

public class RecognizerBundle {
    private static final String EXTRA_RESULTS = "com.microblink.entities.recognizers.RecognizerBundle.results";

    private final Recognizer<?>[] recognizers;

    public RecognizerBundle(Recognizer<?>... recognizers) {
        this.recognizers = recognizers;
    }

    public Recognizer<?>[] getRecognizers() {
        return recognizers;
    }

    /** Puts every recognizer's current result in the intent (what a scan screen returns). */
    public void saveToIntent(Intent intent) {
        ArrayList<Recognizer.Result> results = new ArrayList<>();
        for (Recognizer<?> recognizer : recognizers) {
            results.add(recognizer.getResult());
        }
        intent.putExtra(EXTRA_RESULTS, results);
    }

    /**
     * Gives each recognizer the saved result of its own result class; a recognizer with no such
     * result keeps the one it has.
     */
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
