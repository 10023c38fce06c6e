// Stand-in for the scanner SDK's Recognizer: holds the latest result of one kind of recognizer (no camera, no OCR).
package com.microblink.entities.recognizers;

import java.io.Serializable;

public abstract class Recognizer<T extends Recognizer.Result> {
    private T result;

    /** Each recognizer starts with an Empty result of its own type. */
    protected Recognizer(T emptyResult) {
        this.result = emptyResult;
    }

    private boolean returnFullDocumentImage;

    /** Whether a scan hands back the whole document's image with the result. */
    public void setReturnFullDocumentImage(boolean returnFullDocumentImage) {
        this.returnFullDocumentImage = returnFullDocumentImage;
    }

    public T getResult() {
        return result;
    }

    /** Stand-in only: puts in a result, as a finished scan would. */
    public void setResult(T result) {
        this.result = result;
    }

    /** A result travels through an Intent, so it and everything it holds is Serializable. */
    public abstract static class Result implements Serializable {
        public enum State {
            Empty, Uncertain, Valid
        }

        private final State resultState;

        protected Result(State resultState) {
            this.resultState = resultState;
        }

        public State getResultState() {
            return resultState;
        }
    }
}
