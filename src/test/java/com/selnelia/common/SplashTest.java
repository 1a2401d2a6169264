/*
 * Robolectric tests of the splash screen's timing and teardown: SplashActivity must start
 * MainActivity and finish after more than 1.5 and at most 2.1 seconds, leaving early must remove
 * its window view and drop pending ticks, and a BaseSplashActivity subclass with a missing asset
 * folder must reach onSplashStop during create. Time moves only through idleFor on the paused main
 * looper, so each test decides which posted tasks run.
 */
package com.selnelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import com.norsania.wdztdt.nosdk.MainActivity;
import com.selratix.hshd.nosdk.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    @Test
    public void showsEachImageForASecondThenOpensTheGame() {
        // setup() runs create, start and resume and makes the window visible, so the splash's
        // delayed tasks are posted before any time passes.
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(splash);

        // Runs only tasks due within 1500 ms, so nothing may have been started yet.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadow.getNextStartedActivity());
        assertFalse(splash.isFinishing());

        // Another 600 ms makes 2100 in total, so the switch must fall between 1500 and 2100 ms.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        assertEquals(MainActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void leavingBeforeTheEndRemovesTheOverlayAndStopsTheTicks() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        ShadowWindowManagerImpl windows = (ShadowWindowManagerImpl) shadowOf(controller.get().getWindowManager());
        // The first view the window manager holds after setup is taken as the overlay.
        View overlay = windows.getViews().get(0);
        controller.pause().stop().destroy();
        assertFalse(windows.getViews().contains(overlay));
        // 2100 ms is past the switch time found above, so any start here would mean a tick
        // outlived destroy.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    public static class NoImagesSplash extends BaseSplashActivity {
        int stops;

        {
            // The instance initializer runs before onCreate, so the base class already sees the
            // missing folder when it looks for images.
            assetDir = "no_such_dir";
        }

        @Override
        public int getBackgroundColor() {
            return 0;
        }

        @Override
        public void onSplashStop() {
            stops++;
        }
    }

    @Test
    public void withNoImagesGoesOnAtOnce() {
        // Only create() runs and the looper is never idled, so exactly 1 shows onSplashStop was
        // called synchronously and only once.
        assertEquals(1, Robolectric.buildActivity(NoImagesSplash.class).create().get().stops);
    }
}
