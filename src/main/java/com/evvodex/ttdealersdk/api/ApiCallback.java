package com.evvodex.ttdealersdk.api;

/**
 * Result of one DealerApi call: the parsed reply, or a failure without detail.
 */
public interface ApiCallback<T> {
    void onSuccess(T obj);

    void onFailure();
}
