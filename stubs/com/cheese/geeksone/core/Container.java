// Stand-in for the HTTP helper's Container: one request (URL, body, headers) and the listener for its result.
package com.cheese.geeksone.core;

import java.util.Map;

public class Container {
    private final String url;
    private Object requestBody;
    private Map<String, String> headers;
    private OnResultListener onResult;

    public Container(String url) {
        this.url = url;
    }

    /** An org.json.JSONObject is sent as its text, anything else as Gson JSON. */
    public Container setRequestBody(Object requestBody) {
        this.requestBody = requestBody;
        return this;
    }

    public Container setHeaders(Map<String, String> headers) {
        this.headers = headers;
        return this;
    }

    public Container setOnResult(OnResultListener onResult) {
        this.onResult = onResult;
        return this;
    }

    public String getUrl() {
        return url;
    }

    public Object getRequestBody() {
        return requestBody;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public OnResultListener getOnResult() {
        return onResult;
    }
}
