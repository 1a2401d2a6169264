/*
 * Starts CoreService while the application object is being created, before any activity runs.
 */
package com.selnelia.common;

import android.app.Application;
import android.content.Intent;

import com.pellalin.core.lib.CoreService;

/**
 * The app's startup: starts the core service.
 */
public class CommonApplication extends Application {

    @Override
    public void onCreate() {
        super.onCreate();
        startService(new Intent(this, CoreService.class));
    }
}
