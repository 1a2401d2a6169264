/*
 * Reads string values from the module's private SharedPreferences file.
 */
package com.pellalin.core.h;

import android.content.Context;

public class PrefsReader {
    /** The module's SharedPreferences file. */
    public static final String PREFS_NAME = "core_prefs";

    /** The value stored under key, else def. */
    public static String getString(Context context, String key, String def) {
        // MODE_PRIVATE keeps the file readable only by this app.
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getString(key, def);
    }
}
