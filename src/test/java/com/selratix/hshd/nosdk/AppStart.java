/*
 * Follows the app's start path under Robolectric: the launcher intent opens the splash, five
 * seconds of looper time let it hand over, and the intent it started opens the next activity.
 * launch builds each activity from an intent's component class name, so both steps use the classes
 * the manifest and the splash name; the printout then shows the splash state, MainActivity's
 * loaded fields and the game view.
 */
package com.selratix.hshd.nosdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.norsania.wdztdt.nosdk.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/**
 * Starts the app under Robolectric as Android's launcher would and prints what shows (the README's
 * start command runs it).
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {

    @Test
    public void start() throws Exception {
        // Null when the manifest declares no launcher activity, which would make launch throw.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        Activity splash = launch(launch);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("splash finished: " + splash.isFinishing() + ", opens " + next.getComponent().getClassName());

        // Passing the recorded intent keeps any extras the splash put on it.
        Activity game = launch(next);
        // These fields exist only on MainActivity; any other target skips the line.
        if (game instanceof MainActivity) {
            MainActivity main = (MainActivity) game;
            System.out.println("hshdSDK.properties: zPackage=" + main.zPackage + " protocol=" + main.protocol
                    + " sdkfee=" + main.sdkfee + " retio=" + main.retio + " gameUrl=" + main.gameUrl
                    + " PayUrl=" + main.PayUrl);
        }
        // Child 0 of the content frame is the view the activity passed to setContentView.
        ViewGroup content = game.findViewById(android.R.id.content);
        System.out.println("orientation: " + game.getRequestedOrientation() + " (landscape is 0), game view: "
                + content.getChildAt(0).getClass().getName());
    }

    @SuppressWarnings("unchecked")
    private static Activity launch(Intent intent) throws ClassNotFoundException {
        // The cast is unchecked because the component may name any class.
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        // Giving the intent to buildActivity makes it what the activity's getIntent() returns.
        Activity activity = Robolectric.buildActivity(type, intent).setup().get();
        System.out.println("shown: " + activity.getClass().getName() + " in " + activity.getApplication().getClass().getName());
        return activity;
    }
}
