/*
 * Unbound background service. Each start command reloads the stored app id and initializes
 * CommonManager with it when it is non-empty. It runs SdkInitializer only on the first start in
 * the process, guarded by the static isStarted flag.
 */
package com.pellalin.core.lib;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.pellalin.core.c.AppConstants;
import com.pellalin.core.common.CommonManager;
import com.pellalin.core.h.PrefsReader;
import com.pellalin.core.h.SdkInitializer;

public class CoreService extends Service
{
  public static boolean isStarted;
  private String appId = "";

  @Override
  protected void attachBaseContext(Context context)
  {
    super.attachBaseContext(context);
  }

  @Override
  public IBinder onBind(Intent intent)
  {
    // Returning null means clients cannot bind, so the service is only started.
    return null;
  }

  @Override
  public void onCreate()
  {
    super.onCreate();
  }

  @Override
  public void onDestroy()
  {
    super.onDestroy();
  }

  @Override
  public int onStartCommand(Intent intent, int flags, int startId)
  {
    // Read the stored app id, falling back to the current shared value
    this.appId = PrefsReader.getString(this, AppConstants.appIdKey, AppConstants.appId);
    // The assignment also writes the loaded id back into AppConstants.appId, even when it is
    // empty.
    if (!TextUtils.isEmpty(AppConstants.appId = this.appId))
      CommonManager.getInstance().init(this, this.appId);
    if (!isStarted)
      SdkInitializer.initialize(this);
    isStarted = true;
    return super.onStartCommand(intent, flags, startId);
  }
}
