/*
 * Splash screen with a white background that opens MainActivity when the inherited splash sequence
 * stops.
 */
package com.selratix.hshd.nosdk;

import android.content.Intent;
import android.graphics.Color;

import com.norsania.wdztdt.nosdk.MainActivity;
import com.selnelia.common.BaseSplashActivity;

/**
 * @describe：闪屏页
 */

public class SplashActivity extends BaseSplashActivity {

    /**
     * 闪屏页背景色
     */
    @Override
    public int getBackgroundColor() {
        return Color.WHITE;
    }

    /**
     * 闪屏页结束
     */
    @Override
    public void onSplashStop() {
        Intent intent = new Intent(this, MainActivity.class);
        startActivity(intent);
        // Finishing keeps Back from returning to the splash.
        finish();
    }
}
