/*
 * Base Unity activity behind the ISDK calls. It keeps role and zone details parsed from
 * space-separated strings sent by the game. It shows exit and notice dialogs on the UI thread and
 * reports device data and network type back through U3DInterface.SendMessage. Init registers a
 * connectivity receiver, and from then on a change in network type re-runs GetNetState, which
 * posts the new type to Unity. Most SDK entry points here only log, and the getters return the
 * channel and URL fields; those fields stay empty or "0" unless assigned elsewhere.
 */
package com.selnelia.common;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.WindowManager;

import com.unity3d.player.UnityPlayer;
import com.unity3d.player.UnityPlayerActivity;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.InputStream;
import java.net.NetworkInterface;
import java.util.Collections;
import java.util.List;

public class CommonBaseActivity extends UnityPlayerActivity implements ISDK {

    /**
     * Debug switch for Print; while it is true, every Print call goes to the log.
     */
    private static boolean isDebug = true;

    public static void Print(String message) {
        if (isDebug) {
            Log.d("lylx",message);
        }
    }

    public String httpUrl = "http://center.example/api";

    public String channel = "";//渠道号
    /**
     * Market code returned by GetMarket; it stays 0 unless assigned elsewhere.
     */
    public int market = 0;

    public String centralUrl = "";//充值连接
    public String payUrl = "";//充值连接
    public String loginUrl = "";//登陆连接

    public String cdnUrl = "0";//CDN主域名
    public String subDUrl = "0";//CDN子域名
    public String userAgStr = "0";//user-agent Header说明
    public String priPStr = "0";//接口私钥加密说明



    public String roleId = "0";
    public String roleName = "";
    public String roleLevel = "1";
    public String zoneId = "1";
    public String zoneName = "测试服";
    public String balance = "0";
    public String vip = "0";
    public String partyName = "无";
    /**
     * Role creation time in seconds since the epoch, kept as a string; onCreate sets a default,
     * and CreateRole or UpdatePlayerInfo replace it.
     */
    public String roleCTime;
    /**
     * Last network type seen by the receiver, with -1 meaning no usable network; it starts at -1
     * so that the first connected broadcast reports a change.
     */
    protected int lastType = -1;
    /**
     * Blocks a second exit dialog. It is set as soon as Exit is called and cleared only by Cancel,
     * because Confirm ends the process.
     */
    protected boolean isOpenExit = false;

    /**
     * Holds the text of the latest PopupDialog request until its button is clicked.
     */
    protected  String dialogData = "";

    /**
     * Push switch kept as the string the game sends, "true" by default; ShieldPush sets it and
     * GetPushOpen returns it.
     */
    protected String isPush = "true";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Print("CommanBaseActivity.onCreate");
        super.onCreate(savedInstanceState);
        // Divides milliseconds by 1000, so for example 12345678 ms becomes "12345".
        roleCTime = System.currentTimeMillis() / 1000L + "";

        // Keeps the screen on for as long as this window is visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        // Landscape is requested only when it is not already set, which skips a needless
        // orientation request.
        if (getRequestedOrientation() != ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    @Override
    public void Init() {
        Print("CommanBaseActivity.Init");
        IntentFilter filter = new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION);
        // Network messages start only after Init; onDestroy unregisters this receiver and
        // tolerates a call to Init that never happened.
        registerReceiver(unityBroadcastReceiver, filter);

    }

    @Override
    public void Login() {
        Print("CommanBaseActivity.Login");
    }
    public void Login(String platform) {
        Print("CommanBaseActivity.LoginBylatform");
    }
    public void LoginOut() {
        Print("CommanBaseActivity.LoginOut");
    }
    public void CreateRole(String data) {
        Print("CommanBaseActivity.CreateRole--" + data);
        // Expects at least nine single-space-separated tokens: id, name, level, zone id, zone
        // name, balance, vip, party and creation time. With fewer tokens, indexing throws, and a
        // value containing a space shifts every later field. For example, "7 Ann 3 2 S2 50 1 Red
        // 12345" sets roleId to "7" and roleCTime to "12345".
        String datas[] = data.split(" ");
        roleId = datas[0];
        roleName = datas[1];
        roleLevel = datas[2];
        zoneId = datas[3];
        zoneName = datas[4];
        balance = datas[5];
        vip = datas[6];
        partyName = datas[7];
        roleCTime = datas[8];
    }
    public void UpdatePlayerInfo(String data) {
        Print("CommanBaseActivity.UpdatePlayerInfo--" + data);
        // Same nine-token layout and index rules as CreateRole, so both methods overwrite the same
        // fields.
        String datas[] = data.split(" ");
        roleId = datas[0];
        roleName = datas[1];
        roleLevel = datas[2];
        zoneId = datas[3];
        zoneName = datas[4];
        balance = datas[5];
        vip = datas[6];
        partyName = datas[7];
        roleCTime = datas[8];
    }
    public void UpdateLevel(int role) {
        Print("CommanBaseActivity.UpdateLevel:" + role + "," + roleName);
        // Only the level changes; for example, 12 is stored as "12".
        roleLevel = role + "";
    }
    public void ShowCenter() {
        Print("CommanBaseActivity.ShowCenter");
    }
    public void GetMobileInfo() {

        String model = Build.MODEL; // 手机型号
        String release = Build.VERSION.RELEASE; // android系统版本号
        String device = mgetDeviceId(this);

        // The output is joined with "~" in this order: model, release, wlan0 MAC, free memory in
        // MB, an empty field, and ANDROID_ID. The doubled "~" makes the fifth field empty, for
        // example "M1~10~0a:1b:2c:3d:4e:5f~3072~~abc", and the game must split it with that
        // layout.
        String mobileInfo = model + "~" + release + "~" + getWifiMacAddress() + "~" + GetAvailMemory() + "~" + "~" + device;
        Print("CommanBaseActivity.GetMobileInfo: " + mobileInfo);

        U3DInterface.SendMessage(MessageType.ON_GET_INFO, mobileInfo);
    }

    private long GetAvailMemory() {
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        // availMem is in bytes, so dividing by 1024*1024 gives whole MB; for example, 3221225472
        // becomes 3072.
        return mi.availMem / (1024 * 1024);
    }

    @SuppressWarnings("unused")
    private long GetTotalMemory() {
        long total = 0;
        String path = "/proc/meminfo";
        try {
            FileReader fr = new FileReader(path);
            BufferedReader br = new BufferedReader(fr, 8192);
            String memoryLine = br.readLine();
            String tmpTotalStr[] = memoryLine.split("\\s+");
            for (String num : tmpTotalStr) {
                Log.i(memoryLine, num + "\t");
            }
            total = Integer.valueOf(tmpTotalStr[1]).intValue() / 1024;
            br.close();
        } catch (Exception e) {
        }
        return total;
    }

    /**
     * Reads an application meta-data entry from the manifest. Values are turned into text with
     * toString, so a number comes back as its digits. It returns null when the key has no value or
     * the package is not found.
     */
    public static String getManifestMeta(Context context, String key) {
        try {

            ApplicationInfo appInfo = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(),
                            PackageManager.GET_META_DATA);
            Object v = appInfo.metaData.get(key);
            if (v == null) {
                Print("not found meta key = " + key);
                return null;
            } else {
                return v.toString();
            }
        } catch (PackageManager.NameNotFoundException e) {
            Print("NameNotFoundException : not found meta key = " + key);
        }
        return null;
    }


    public void Exit() {
        if (isOpenExit) {
            return;
        }
        // The flag is set before the UI thread runs, so a second Exit that arrives before the
        // dialog is shown still returns early.
        isOpenExit = true;
        Print("CommanBaseActivity.Exit");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {

            public void run() {

                // The dialog is built on this activity but posted to UnityPlayer.currentActivity's
                // UI thread; setCancelable(false) means only the two buttons close it.
                new AlertDialog.Builder(CommonBaseActivity.this)
                        .setTitle("退出")
                        .setMessage("确定要退出游戏吗?")
                        .setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int whichButton) {
                                if (exitListener != null) {
                                    // The listener runs on the UI thread before the process ends,
                                    // so any saving it does must finish before it returns.
                                    exitListener.onSureExit();
                                }


                                dialog.dismiss();
                                // Exits the whole process, so no later lifecycle callbacks run and
                                // the flag is never cleared.
                                System.exit(0);
                            }
                        })
                        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                // 点击"取消"按钮之后关闭对话框，继续游戏
                                dialog.dismiss();
                                isOpenExit = false;
                            }
                        })
                        .create()
                        .show();
            }
        });
    }

    public void Pay(String data) {
        Print("CommanBaseActivity.Pay: " + data);
    }

    public void PopupDialog(final String data) {
        dialogData = data;
        final Activity currentActivity = UnityPlayer.currentActivity;
        currentActivity.runOnUiThread(new Runnable() {

            public void run() {
                // The data must be the button label, then a space, then the message; strs[1]
                // throws if there is no space, and any text after a second space is not shown.
                String[] strs = data.split(" ");
                String confirmOk = strs[0];
                String mesg = strs[1];
                Print("CommanBaseActivity.PopupDialog: " + confirmOk + "-" + mesg);
                // The dialog cannot be cancelled, so only the button closes it, and each click
                // sends ON_CLICK_RETRY to the game.
                final AlertDialog dialog = new AlertDialog.Builder(currentActivity)
                        .setTitle("提示").setCancelable(false)
                        .setMessage(mesg)
                        .setPositiveButton(confirmOk, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                Print("CommanBaseActivity.PopupDialog: onClick");
                                dialog.dismiss();
                                U3DInterface.SendMessage(MessageType.ON_CLICK_RETRY, "");
                                // Cleared after the click; each runnable reads its own data.
                                dialogData = null;

                            }

                        })
                        .create();
                // TYPE_SYSTEM_ALERT places the dialog above other windows and needs the
                // SYSTEM_ALERT_WINDOW permission; from Android 8 apps take TYPE_APPLICATION_OVERLAY.
                dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                        ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                        : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
                dialog.show();
            }

        });
    }

    protected void setClipboard(final String data) {
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            public void run() {
                // This runs on the UI thread; the clip is stored as plain text with the label
                // "data".
                ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("data", data));
            }
        });
    }

    @SuppressWarnings("deprecation")
    public String getFromAssets(String fileName) {
        // Returns an empty string when the file cannot be opened or read; bytes are decoded as
        // UTF-8.
        String result = "";
        try {
            InputStream inputReader = getResources().getAssets().open(fileName);
            byte[] buffer = new byte[inputReader.available()];
            inputReader.read(buffer);
            inputReader.close();
            result = new String(buffer, "UTF-8");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    public String GetNetState() {
        // The string "null", not a null reference, is what Unity gets when there is no connection,
        // or when the type or subtype is not listed below.
        String netType = "null";
        ConnectivityManager conn_mgr = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conn_mgr != null) {
            NetworkInfo activeNetworkInfo = conn_mgr.getActiveNetworkInfo();
            if (activeNetworkInfo != null) {
                if (activeNetworkInfo.isConnected()) {
                    if (activeNetworkInfo.getState() == NetworkInfo.State.CONNECTED) {//获取网络是否连接
                        // Examples of the mapping: wifi gives "wifi", mobile LTE gives "4g", HSDPA
                        // gives "3g", EDGE gives "2g", and any other mobile subtype gives "null".
                        switch (activeNetworkInfo.getType()) {
                            case ConnectivityManager.TYPE_MOBILE://移动网络
                                switch (activeNetworkInfo.getSubtype()) {//获取更精确参数
                                    case TelephonyManager.NETWORK_TYPE_UMTS:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_0:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_A:
                                    case TelephonyManager.NETWORK_TYPE_HSDPA:
                                    case TelephonyManager.NETWORK_TYPE_EVDO_B:
                                    {
                                        netType = "3g";
                                        break;
                                    }
                                    /**
                                     * 2g
                                     */
                                    case TelephonyManager.NETWORK_TYPE_GPRS:
                                    case TelephonyManager.NETWORK_TYPE_EDGE:
                                    case TelephonyManager.NETWORK_TYPE_CDMA:
                                    {
                                        netType = "2g";
                                        break;
                                    }
                                    case TelephonyManager.NETWORK_TYPE_LTE:
                                    {
                                        netType = "4g";
                                        break;
                                    }
                                    default:
                                        netType = "null";
                                        break;
                                }
                                break;
                            case ConnectivityManager.TYPE_WIFI:
                                netType = "wifi";
                                break;
                            default:
                                netType = "null";
                                break;
                        }
                    }
                }
            }
        }
        Print("CommanBaseActivity.GetNetState: " + netType);
        // Every call reports to Unity, including direct calls that only want the return value.
        U3DInterface.SendMessage(MessageType.ON_CHANGE_NET_STATE, netType);
        return netType;
    }

    private String getWifiMacAddress() {
        try {
            // Only the interface named wlan0, in any case, is used; if none is found, or the
            // hardware address is null or an exception is thrown, the result is an empty string.
            List<NetworkInterface> all = Collections.list(NetworkInterface.getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                if (!nif.getName().equalsIgnoreCase("wlan0")) {
                    continue;
                }

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    return "";
                }

                StringBuilder address = new StringBuilder();
                for (byte b : macBytes) {
                    // A Byte formatted with %x is read as unsigned, so 0xAB gives "ab:". The six
                    // bytes build "0a:1b:2c:3d:4e:5f:" before the trailing colon is dropped.
                    address.append(String.format("%02x:", b));
                }

                if (address.length() > 0) {
                    address.deleteCharAt(address.length() - 1);
                }
                return address.toString();
            }
        } catch (Exception e) {
        }
        return "";
    }

    private BroadcastReceiver unityBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            Print("CommanBaseActivity.onReceive" + intent.getAction());
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo info = cm.getActiveNetworkInfo();
            // When background data is off, the device is treated as having no network, the same as
            // a null active network.
            if (info != null && cm.getBackgroundDataSetting()) {
                // Reports only when the type changes, so repeated broadcasts for the same network
                // send Unity nothing; for example, wifi to wifi is ignored, and wifi to mobile
                // triggers GetNetState.
                if (lastType != info.getType()) {
                    lastType = info.getType();
                    GetNetState();
                }
            } else {
                // Moving from a connected type to none reports once; later broadcasts with no
                // network do nothing while lastType stays -1.
                if (lastType != -1) {
                    lastType = -1;
                    GetNetState();
                }
            }

        }

    };

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        try {
            unregisterReceiver(unityBroadcastReceiver);
        } catch (IllegalArgumentException e) {
            // Init was never called, so there is nothing to unregister.
        }
        super.onDestroy();
    }


    @Override
    public void ShieldPush(String isOpen) {
        isPush = isOpen;
        Print("CommanBaseActivity.ShieldPush "+isOpen);
    }

    public String GetPushOpen() {
        return this.isPush;
    }

    @Override
    public void  onRequestPermissionsResult(int requestCode, String[] permissions,
                                            int[] grantResults) {
        super.onRequestPermissionsResult(requestCode,permissions,grantResults);

    }

    /**
     * 获取设备号
     */

    public static String mgetDeviceId(Context context) {
        // ANDROID_ID is read through the application context, so the result does not depend on
        // which activity calls it.
        return Settings.Secure.getString(context.getApplicationContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }


    public void GMstore() {
        Print("CommanBaseActivity.GMstore--");
    }


    public void resourceStore() {
        Print("CommanBaseActivity.resourceStore--");
    }

    public void DiscountStore() {
        Print("CommanBaseActivity.DiscountStore--");
    }


    /**
     * Logs and returns the market field; it gives 0 until something assigns it.
     */
    public int GetMarket() {
        Print("CommanBaseActivity.GetMarket--" + market);

        return market;
    }

    public String GetChannel() {
        Print("CommanBaseActivity.GetChannel--" + channel);
        return channel;
    }

    /*
     * 返回充值接口路径前缀地址
     * */
    public String GetCentralUrl() {
        Print("CommanBaseActivity.GetCentralUrl--" + centralUrl);
        return centralUrl;
    }

    /*
     * 返回充值接口路径后缀地址
     * */
    public String GetpayUrl() {
        Print("CommanBaseActivity.GetpayUrl--" + payUrl);
        return payUrl;
    }

    /*
     * 返回登陆接口路径地址
     * */
    public String GetloginUrl() {
        Print("CommanBaseActivity.GetloginUrl()--" + loginUrl);
        return loginUrl;
    }


    public String GetCDNUrl() {
        Print("CommanBaseActivity.GetCDNUrl--" + cdnUrl);
        return cdnUrl;
    }


    public String GetSubcdnUrl() {
        Print("CommanBaseActivity.GetSubcdnUrl--" + subDUrl);
        return subDUrl;
    }

    public String GetuserAgStr() {
        Print("CommanBaseActivity.GetCDNUrl--" + userAgStr);
        return userAgStr;
    }

    public String GetpriPStr() {
        Print("CommanBaseActivity.GetSubcdnUrl--" + priPStr);
        return priPStr;
    }

    /**
     * Optional hook that Exit calls only on confirm, just before System.exit; leaving it null
     * skips the call.
     */
    public OnSureExitListener exitListener;// 确定退出监听器

    // 退出监听器
    public interface OnSureExitListener {
        public void onSureExit();
    }
}
