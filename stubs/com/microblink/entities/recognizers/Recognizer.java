// Stand-in for the scanner SDK's Recognizer: holds its latest result; settings are ignored.
package com.microblink.entities.recognizers;

public abstract class Recognizer<T extends Recognizer.Result> {
    private T result;

    protected Recognizer(T emptyResult) { result = emptyResult; }

    public void setReturnFullDocumentImage(boolean returnFullDocumentImage) { }

    public T getResult() { return result; }

    public void setResult(T result) { this.result = result; }

    public abstract static class Result implements java.io.Serializable {
        /**
         * The SDK's State also has Uncertain and StageValid, missing here.
         */
        public enum State { Empty, Valid }

        private final State resultState;

        protected Result(State resultState) { this.resultState = resultState; }

        public State getResultState() { return resultState; }
    }
}
