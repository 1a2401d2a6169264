/*
 * Setting up only writes one info line under the CoreSdk tag that names the package.
 */
package com.pellalin.core.h;

import android.content.Context;
import android.util.Log;

/**
 * The module's once-a-process set-up.
 */
public class SdkInitializer {

    public static void initialize(Context context) {
        Log.i("CoreSdk", "initialize " + context.getPackageName());
    }
}
