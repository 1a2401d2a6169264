/*
 * Application subclass that leaves all startup to QuickSdkApplication.
 */
package com.selratix.hshd.nosdk;

import com.quicksdk.QuickSdkApplication;

/**
 * @describe：游戏自定义Application
 */

public class GameApplication extends QuickSdkApplication {

    @Override
    public void onCreate() {
        super.onCreate();

    }


}
