/*
 * Stand-in for the Unity engine's UnityPlayer, which is not rebuilt here: a plain view that fills
 * the screen in place of the game, the current activity, and UnitySendMessage, which logs what the
 * game would receive under the tag "Unity".
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.widget.FrameLayout;

public class UnityPlayer extends FrameLayout {
    public static Activity currentActivity;

    /**
     * Unity's constructor sets currentActivity from an Activity context; this one leaves it unset.
     */
    public UnityPlayer(Context context) {
        super(context);
        setBackgroundColor(Color.DKGRAY);
    }

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
