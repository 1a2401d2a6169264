/*
 * Tests CoreService under Robolectric. It checks that the application starts the service, that a
 * stored app id is copied into AppConstants.appId on a start command, and that an absent one
 * leaves the value unchanged. It also checks that SDK set-up runs once per process, counted
 * through the log lines tagged CoreSdk.
 */
package com.pellalin.core.lib;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;

import com.pellalin.core.c.AppConstants;
import com.pellalin.core.h.PrefsReader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CoreServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Both are per process, and the test process outlives one app start.
        CoreService.isStarted = false;
        AppConstants.appId = "";
    }

    @Test
    public void theAppStartsItAndAStoredIdBecomesTheSharedId() {
        // The application's onCreate has already run when the test starts, so its startService
        // call is the next one recorded.
        assertEquals(CoreService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        app.getSharedPreferences(PrefsReader.PREFS_NAME, Context.MODE_PRIVATE).edit()
                .putString(AppConstants.appIdKey, "app-42").commit();
        Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
        assertEquals("app-42", AppConstants.appId);
    }

    @Test
    public void withNoStoredIdTheSharedIdStays() {
        AppConstants.appId = "earlier";
        // No key is stored here, so whatever value the field already holds must survive.
        Robolectric.buildService(CoreService.class).create().startCommand(0, 1);
        assertEquals("earlier", AppConstants.appId);
    }

    @Test
    public void initialisesTheSdkOncePerProcess() {
        // Two commands on one instance and one command on a second instance must still produce a
        // single CoreSdk log line, so the once-only guard must be the static isStarted flag rather
        // than instance state.
        Robolectric.buildService(CoreService.class).create().startCommand(0, 1).startCommand(0, 2);
        Robolectric.buildService(CoreService.class).create().startCommand(0, 3);
        assertEquals(1, ShadowLog.getLogsForTag("CoreSdk").size());
    }
}
