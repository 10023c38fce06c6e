package com.evvodex.ttdealersdk.reader;

/**
 * Receives what the card reader read from one inserted card.
 */
public interface CardReaderCallback<T> {

    void onResult(T result);
}
