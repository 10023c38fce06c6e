// Stand-in for the HTTP helper's result listener, called on the main thread once per request.
package com.cheese.geeksone.core;

public interface OnResultListener {
    // data is never null; on failure ok is false, err says why and data holds no body.
    void OnResult(Boolean ok, Container con, Geeksone data, Exception err);
}
