// Stand-in for the HTTP helper's Container: a request (URL, body, headers) and its result listener.
package com.cheese.geeksone.core;

import java.util.Map;

public class Container {
    final String url;
    Object requestBody;
    Map<String, String> headers;
    OnResultListener onResult;

    public Container(String url) {
        this.url = url;
    }

    public Container setRequestBody(Object requestBody) { this.requestBody = requestBody; return this; }

    public Container setHeaders(Map<String, String> headers) { this.headers = headers; return this; }

    public Container setOnResult(OnResultListener onResult) { this.onResult = onResult; return this; }
}
