/*
 * Tests the game activity's bridge under Robolectric: property loading and window set-up,
 * network-state reports and the connectivity receiver, role-data parsing, device info, the exit
 * and retry dialogs, the clipboard, assets, the push flag and manifest metadata. Messages sent to
 * the game are observed as log lines under the Unity tag, read through sentToGame. setUp builds a
 * fresh activity for every test.
 */
package com.selnelia.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.norsania.wdztdt.nosdk.MainActivity;
import com.selratix.hshd.nosdk.BuildConfig;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.List;
import java.util.stream.Collectors;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest {
    private MainActivity activity;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume before each test.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** What UnityPlayer's stand-in logged as handed to the game. */
    private static List<String> sentToGame() {
        // Each entry reads "Object.METHOD(message)", the form the assertions compare against.
        return ShadowLog.getLogsForTag("Unity").stream().map(item -> item.msg).collect(Collectors.toList());
    }

    private static NetworkInfo network(int type, int subtype) {
        return ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, subtype, true,
                NetworkInfo.State.CONNECTED);
    }

    private void setNetwork(NetworkInfo info) {
        ShadowConnectivityManager connectivity = shadowOf(activity.getSystemService(ConnectivityManager.class));
        // The connectivity shadow is process state, so a later setNetwork call replaces the active
        // network for every subsequent read.
        connectivity.setActiveNetworkInfo(info);
        connectivity.setBackgroundDataSetting(true);
    }

    private void broadcastConnectivity() {
        activity.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Receivers run on the main looper, so idling it delivers the broadcast before the next
        // assertion.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void readsItsPropertiesAndTakesTheScreen() {
        // Six fields read at start-up are compared as one list, so a mismatch shows every value at
        // once.
        assertEquals(List.of("com.selratix.hshd.nosdk", "http://127.0.0.1:8080/protocol.html", "0", "0.5",
                        "http://127.0.0.1:8080/game", "http://127.0.0.1:8080/pay"),
                List.of(activity.zPackage, activity.protocol, activity.sdkfee, activity.retio, activity.gameUrl,
                        activity.PayUrl));
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());
        // FLAG_KEEP_SCREEN_ON is one bit among the flags, so it is masked out rather than
        // compared.
        assertTrue((activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        assertNotNull(activity.roleCTime);
        // Start-up makes this activity UnityPlayer.currentActivity.
        assertSame(activity, UnityPlayer.currentActivity);
    }

    @Test
    public void netStateIsSentAndTheReceiverSendsOnlyWhenTheTypeChanges() {
        setNetwork(network(ConnectivityManager.TYPE_WIFI, 0));
        // GetNetState both returns the state and sends it to the game, which gives the first log
        // entry.
        assertEquals("wifi", activity.GetNetState());
        assertEquals(List.of("SDKManager.ON_CHANGE_NET_STATE(wifi)"), sentToGame());

        // After Init, the first broadcast sends wifi again, and the second, with the type
        // unchanged, sends nothing, leaving two entries.
        activity.Init();
        broadcastConnectivity();
        broadcastConnectivity();
        assertEquals(2, sentToGame().size());

        // Switching to LTE sends 4g. Losing the network sends "null" once, and the repeated
        // broadcast sends nothing.
        setNetwork(network(ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE));
        broadcastConnectivity();
        setNetwork(null);
        broadcastConnectivity();
        broadcastConnectivity();
        assertEquals(List.of("SDKManager.ON_CHANGE_NET_STATE(wifi)", "SDKManager.ON_CHANGE_NET_STATE(wifi)",
                "SDKManager.ON_CHANGE_NET_STATE(4g)", "SDKManager.ON_CHANGE_NET_STATE(null)"), sentToGame());
    }

    @Test
    public void mobileSubtypesGiveTheirGeneration() {
        // UMTS, EDGE and LTE give 3g, 2g and 4g, while HSPA gives "null".
        int[] subtypes = {TelephonyManager.NETWORK_TYPE_UMTS, TelephonyManager.NETWORK_TYPE_EDGE,
                TelephonyManager.NETWORK_TYPE_LTE, TelephonyManager.NETWORK_TYPE_HSPA};
        String[] states = {"3g", "2g", "4g", "null"};
        for (int i = 0; i < subtypes.length; i++) {
            setNetwork(network(ConnectivityManager.TYPE_MOBILE, subtypes[i]));
            assertEquals(states[i], activity.GetNetState());
        }
    }

    @Test
    public void roleDataTakesNineFields() {
        // Nine space-separated fields in order: id, name, level, zone id, zone name, balance, vip,
        // party and creation time.
        activity.CreateRole("42 Hero 7 3 S3 100 2 Guild 1700000000");
        // Only the level changes, from 7 to 8.
        activity.UpdateLevel(8);
        assertEquals(List.of("42", "Hero", "8", "3", "S3", "100", "2", "Guild", "1700000000"),
                List.of(activity.roleId, activity.roleName, activity.roleLevel, activity.zoneId, activity.zoneName,
                        activity.balance, activity.vip, activity.partyName, activity.roleCTime));
        // All nine fields are parsed again, and three changed ones are checked.
        activity.UpdatePlayerInfo("43 Hero 9 4 S4 200 3 Guild 1700000001");
        assertEquals(List.of("43", "9", "S4"), List.of(activity.roleId, activity.roleLevel, activity.zoneName));
    }

    @Test
    public void mobileInfoReachesTheGame() {
        // Sets ANDROID_ID so that mgetDeviceId returns a known value.
        Settings.Secure.putString(activity.getContentResolver(), Settings.Secure.ANDROID_ID, "dev42");
        assertEquals("dev42", CommonBaseActivity.mgetDeviceId(activity));
        activity.GetMobileInfo();
        String prefix = "SDKManager.ON_GET_INFO(" + Build.MODEL + "~" + Build.VERSION.RELEASE + "~";
        String sent = sentToGame().get(0);
        // Fields are joined by "~": model, release, a lowercase hex-and-colon value, a number, an
        // empty field, then the device id.
        assertTrue(sent, sent.startsWith(prefix) && sent.matches(".*~[0-9a-f:]*~\\d+~~dev42\\)"));
    }

    @Test
    public void exitShowsOneDialogAndCancelLetsItOpenAgain() {
        activity.Exit();
        // A second Exit while the dialog is showing opens no new dialog.
        activity.Exit();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // Cancel is the negative button. Once the looper idles, the dialog is gone and the next
        // Exit shows a fresh one.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        activity.Exit();
        assertEquals(2, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void popupButtonSendsRetry() {
        // The first word becomes the button label and the rest becomes the message: "Retry
        // offline" gives Retry and offline.
        activity.PopupDialog("Retry offline");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("offline", shadowOf(dialog).getMessage().toString());
        // The dialog is shown as an application-overlay window.
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        assertEquals("Retry", dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The positive button sends ON_CLICK_RETRY with an empty message.
        assertEquals(List.of("SDKManager.ON_CLICK_RETRY()"), sentToGame());
    }

    @Test
    public void clipboardAssetsPushAndMeta() {
        activity.setClipboard("code-123");
        assertEquals("code-123", activity.getSystemService(ClipboardManager.class).getPrimaryClip().getItemAt(0)
                .getText().toString());

        assertTrue(activity.getFromAssets("hshdSDK.properties").contains("zPackage=com.selratix.hshd.nosdk"));
        // A missing asset gives an empty string rather than an exception.
        assertEquals("", activity.getFromAssets("missing.txt"));

        // Push starts as "true", and ShieldPush stores the given string as the new state.
        assertEquals("true", activity.GetPushOpen());
        activity.ShieldPush("false");
        assertEquals("false", activity.GetPushOpen());

        assertEquals(BuildConfig.FLAVOR, CommonBaseActivity.getManifestMeta(activity, "FLAVOR"));
        // A meta-data key absent from the manifest gives null.
        assertNull(CommonBaseActivity.getManifestMeta(activity, "absent"));
    }
}
