/*
 * Generic callback that delivers a parsed result on success, or signals failure without any
 * detail.
 */
package com.evvodex.ttdealersdk.api;

public interface ApiCallback<T> {
    void onSuccess(T obj);

    void onFailure();
}
