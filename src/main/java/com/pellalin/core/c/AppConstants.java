/*
 * Holds the preference key for the app id and a mutable, process-wide app id.
 */
package com.pellalin.core.c;

public class AppConstants {
    /** The key under which the app id is stored. */
    public static final String appIdKey = "appId";
    /** The current app id, empty until something sets it. */
    public static String appId = "";
}
