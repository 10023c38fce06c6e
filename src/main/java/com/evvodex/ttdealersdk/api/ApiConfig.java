package com.evvodex.ttdealersdk.api;

import java.util.HashMap;
import java.util.Map;

/**
 * Backend addresses and the headers sent with every call except app/init. The host may point
 * baseUrl / stagingBaseUrl elsewhere (each ends with "/"); isStaging picks one.
 */
public class ApiConfig {
    public static boolean isStaging = false;

    public static String baseUrl = "https://dealer.example.com/";
    public static String stagingBaseUrl = "https://staging.dealer.example.com/";

    public static Map<String, String> headers = new HashMap<>();

    /** The base URL chosen by isStaging followed by path, e.g. "app/init". */
    public static String url(String path) {
        return (isStaging ? stagingBaseUrl : baseUrl) + path;
    }

    /** url(String.format(format, args)), e.g. ("app/simNumber/%s", key). */
    public static String url(String format, Object... args) {
        return url(String.format(format, args));
    }
}
