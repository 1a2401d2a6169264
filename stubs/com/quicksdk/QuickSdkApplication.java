/*
 * Stand-in for the QuickSDK sign-in and billing SDK's application class, which is not rebuilt
 * here: a plain Application.
 */
package com.quicksdk;

import android.app.Application;

public class QuickSdkApplication extends Application {
}
