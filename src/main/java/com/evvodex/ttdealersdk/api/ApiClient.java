package com.evvodex.ttdealersdk.api;

import com.cheese.geeksone.core.Geeksone;

/**
 * Holds the one HTTP client the DealerApi calls share.
 */
public class ApiClient {
    private static ApiClient instance;

    private final Geeksone http = new Geeksone();

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    public Geeksone getHttp() {
        return http;
    }
}
