/*
 * Entry activity that loads six settings from the bundled hshdSDK.properties asset into public
 * string fields and logs them. onCreate reads them before calling the parent's onCreate, so the
 * fields are filled before the inherited push-enabled setup begins.
 */
package com.norsania.wdztdt.nosdk;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

import com.selnelia.common.CommonActivityWithJPush;

import java.io.InputStream;
import java.util.Properties;

public class MainActivity extends CommonActivityWithJPush {
    public String zPackage = "";//发布游戏的包名
    public String protocol = "";//用户协议URL
    public String sdkfee = "";//sdk费用
    public String retio = ""; //分成比例
    /**
     * Stays empty until getproperties succeeds.
     */
    public String gameUrl = "";
    public String PayUrl = "";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getproperties(this);
        super.onCreate(savedInstanceState);


    }
    public void getproperties(Activity context){
        Properties urlproperty = new Properties();
        try (InputStream in = context.getAssets().open("hshdSDK.properties")) {
            urlproperty.load(in);
            // getProperty returns null for a missing key, so an absent entry replaces the empty
            // default with null.
            zPackage = urlproperty.getProperty("zPackage");
            protocol = urlproperty.getProperty("protocol");
            sdkfee = urlproperty.getProperty("sdkfee");
            retio = urlproperty.getProperty("retio");
            gameUrl = urlproperty.getProperty("gameUrl");
            PayUrl = urlproperty.getProperty("PayUrl");
            Log.d("lylx", ">>>tfsetting.properties>>>>zPackage="+ zPackage  + ",protocol=" + protocol + ",sdkfee=" + sdkfee
                    + ",retio=" + retio+",gameUrl="+gameUrl+",PayUrl="+PayUrl);
        } catch (Exception e) {

            // Any failure, such as a missing asset, is only logged, and the fields keep their
            // earlier values.
            Log.e("lylx", "get=====>>>tfsetting.properties==fail");
            e.printStackTrace();
        }
    }
}
