/*
 * Stand-in for the QuickSDK sign-in and billing SDK's ActivityAdapter, which is not rebuilt here:
 * getResId alone, the running app's resource id for a name and type.
 */
package com.quicksdk.apiadapter.kuaihaiyou;

import android.app.ActivityThread;
import android.app.Application;

public class ActivityAdapter {

    /** The running app's id for the resource of that name and type, 0 where there is none. */
    public static int getResId(String name, String type) {
        Application app = ActivityThread.currentApplication();
        return app == null ? 0 : app.getResources().getIdentifier(name, type, app.getPackageName());
    }
}
