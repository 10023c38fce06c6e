/*
 * Global, mutable settings for building request URLs. url() picks the staging or the live base
 * from isStaging and appends the path after String.format fills its placeholders; e.g.
 * url("task/%d", 7) gives the chosen base followed by task/7.
 */
package com.evvodex.ttdealersdk.api;

import java.util.*;

public class ApiConfig {
    public static boolean isStaging = false;
    public static String baseUrl = "https://dealer.example.com/";
    public static String stagingBaseUrl = "https://staging.dealer.example.com/";
    public static Map<String, String> headers = new HashMap<>();

    public static String url(String path, Object... args) {
        return (isStaging ? stagingBaseUrl : baseUrl) + String.format(path, args);
    }
}
