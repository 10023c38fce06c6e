/*
 * Generic one-method callback that delivers a card reader's result of type T.
 */
package com.evvodex.ttdealersdk.reader;

public interface CardReaderCallback<T> {
    void onResult(T result);
}
