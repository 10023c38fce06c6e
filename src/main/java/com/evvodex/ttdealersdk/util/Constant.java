/*
 * Gender label strings, spelled in upper case.
 */
package com.evvodex.ttdealersdk.util;

public class Constant {
    public static final String MALE = "MALE";
    public static final String FEMALE = "FEMALE";
}
