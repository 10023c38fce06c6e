/*
 * Fluent holder for app id, API key and platform. It has no getters, so only reflection-based code
 * such as a JSON serializer can read its private fields.
 */
package com.evvodex.ttdealersdk.entity.request;

public class InitRequest {
    private String appId, apiKey, platform;

    public InitRequest setAppId(String appId) { this.appId = appId; return this; }
    public InitRequest setApiKey(String apiKey) { this.apiKey = apiKey; return this; }
    public InitRequest setPlatform(String platform) { this.platform = platform; return this; }
}
