package com.evvodex.ttdealersdk.entity.request;

/**
 * Body of the app/init call. Serialised with Gson, so the JSON keys are the field names.
 */
public class InitRequest {
    private String appId;
    private String apiKey;
    private String platform;

    public InitRequest setAppId(String appId) {
        this.appId = appId;
        return this;
    }

    public InitRequest setApiKey(String apiKey) {
        this.apiKey = apiKey;
        return this;
    }

    public InitRequest setPlatform(String platform) {
        this.platform = platform;
        return this;
    }
}
