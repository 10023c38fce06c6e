// Stand-in for the HTTP helper's result listener, called once per request on the main thread.
package com.cheese.geeksone.core;

public interface OnResultListener {
    void OnResult(Boolean ok, Container con, Geeksone data, Exception err);
}
