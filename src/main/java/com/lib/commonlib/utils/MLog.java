/*
 * Writes debug and error messages to Android's log under one fixed tag.
 */
package com.lib.commonlib.utils;

import android.util.Log;

public class MLog {
    private static final String TAG = "commonlib";

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void e(String message, Throwable e) {
        Log.e(TAG, message, e);
    }
}
