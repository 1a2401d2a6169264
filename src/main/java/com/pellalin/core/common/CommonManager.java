/*
 * One eagerly created instance keeps whatever init last received. A second init call replaces both
 * values.
 */
package com.pellalin.core.common;

import android.content.Context;

/**
 * Keeps the application context and the app id for the module.
 */
public class CommonManager {
    private static final CommonManager instance = new CommonManager();

    private Context context;
    private String appId;

    public static CommonManager getInstance() {
        return instance;
    }

    public void init(Context context, String appId) {
        // Storing the application context avoids holding a shorter-lived context, such as an
        // activity.
        this.context = context.getApplicationContext();
        this.appId = appId;
    }
}
