/*
 * Process-wide singleton, created eagerly when the class loads, that holds one Geeksone instance
 * shared by every caller.
 */
package com.evvodex.ttdealersdk.api;

import com.cheese.geeksone.core.Geeksone;

public class ApiClient {
    private static final ApiClient instance = new ApiClient();
    private final Geeksone http = new Geeksone();

    public static ApiClient getInstance() { return instance; }
    public Geeksone getHttp() { return http; }
}
