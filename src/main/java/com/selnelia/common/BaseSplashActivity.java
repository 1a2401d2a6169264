/*
 * Shows a full-screen slideshow of splash images over the activity. It lists every file in an
 * asset folder, shows the first one at once, and then a main-thread Handler ticks once a second to
 * show the next. The image sits in a RelativeLayout that is added straight to the WindowManager as
 * a non-focusable overlay. The shared count field decides both which file is shown and when the
 * run ends. When the files run out, the overlay is removed and the subclass's onSplashStop runs;
 * subclasses also supply the background colour.
 */
package com.selnelia.common;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

public abstract  class BaseSplashActivity  extends Activity {

    /**
     * Number of images still to show, counting the current one; onCreate sets it to the number of
     * files, and each tick lowers it by one.
     */
    private int count = 0;
    /**
     * Folder under assets whose files are the slides, shown in the order that list returns them.
     */
    String assetDir = "sdk_splash";
    /**
     * Starts as an empty array, so a failed list leaves length zero and the splash ends at once.
     */
    private String[] assetPaths = new String[0];
    /** The overlay and its ticks, kept so that onDestroy can remove what is still pending. */
    private RelativeLayout layout;
    private Handler handler;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before any content is created, so this stays right
        // after super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        //设置闪屏的背景颜色
        layout = new RelativeLayout(this);
        layout.setBackgroundColor(getBackgroundColor());
        ImageView imageView = new ImageView(this);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        layout.addView(imageView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        try {
            assetPaths = getAssets().list(assetDir);
        } catch (Exception e) {
            Log.e("lylx", "load assets splash error：" + e);
        }
        Log.d("lylx", "assetsPaths size " + assetPaths.length);
        // After this loop, count equals assetPaths.length.
        for (String path : assetPaths) {
            count++;
        }

        if (assetPaths.length > 0) {
            // The first file is shown at once, without waiting for a tick; try-with-resources
            // closes the stream even when decoding fails.
            try (InputStream in = getAssets().open(assetDir + "/" + assetPaths[0])) {
                imageView.setImageBitmap(BitmapFactory.decodeStream(in));
            } catch (IOException e) {
                e.printStackTrace();
            }
        } else {
            Log.e("lylx", "assets/sdk_splash下没找到闪屏文件 ");
        }

        final WindowManager winManager = getWindowManager();
        // The overlay is added through WindowManager, not setContentView, so every exit path must
        // call removeView on this same manager, onDestroy included.
        winManager.addView(layout, createWindowParams());
        //切换闪屏图片的handler

        handler = new Handler(getMainLooper()) {

            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Worked example with three files: count goes from 3 to 2 and index 1 is shown,
                // then from 2 to 1 and index 2 is shown, then from 1 to 0 and the overlay is
                // removed. Each image stays about one second, so the run takes three seconds.
                count--;
                //图片
                if (count > 0) {
                    Log.w("lylx", "handler闪屏播放中！");
                    //显示图片
                    try (InputStream in = getAssets()
                            .open(assetDir + "/" + assetPaths[assetPaths.length - count])) {
                        Bitmap bitmap = BitmapFactory.decodeStream(in);
                        imageView.setImageBitmap(bitmap);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    //延迟1秒显示下一张图
                    sendEmptyMessageDelayed(count, 1000);
                } else {
                    //移除View
                    winManager.removeView(layout);
                    Log.w("lylx", "handler闪屏播放完成！");
                    onSplashStop();
                }

            }
        };
        //开始显示闪屏
        //图片
        if (count > 0) {
            // The first tick is one second away, so the first image stays for one second; the
            // message code carries count, but handleMessage reads the field, not msg.what.
            Log.w("lylx", "闪屏播放中！");
            //延迟显示下一张图
            handler.sendEmptyMessageDelayed(count, 1000);
        } else {
            //移除View
            winManager.removeView(layout);
            // With no files, the overlay is added and removed in the same call, and onSplashStop
            // runs before onCreate returns.
            Log.w("lylx", "闪屏播放完成！");
            onSplashStop();
        }


    }

    /**
     * Colour behind the image; it shows where a centre-cropped image leaves no gap only when no
     * file was found or decoding failed.
     */
    public abstract int getBackgroundColor();

/**
 * Called at most once per onCreate, on the main thread, after the overlay has been removed; not
 * once the activity is destroyed.
 */
public abstract void onSplashStop() ;

    /**
     * Builds a full-screen, translucent overlay anchored at the top-left with x at 0;
     * FLAG_NOT_FOCUSABLE leaves key focus with the activity window underneath.
     */
    private ViewGroup.LayoutParams createWindowParams() {
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        params.format = PixelFormat.TRANSLUCENT;
        params.flags =
                WindowManager.LayoutParams.FLAG_FULLSCREEN
                        | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;



        // 调整悬浮窗口至左上角，便于调整坐标
        params.gravity = Gravity.LEFT | Gravity.TOP;

        // 设置悬浮窗口长宽数据
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.MATCH_PARENT;
        params.x = 0;
        return params;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /** Left before the last tick: the ticks stop, so onSplashStop does not run, and the overlay goes. */
    @Override
    protected void onDestroy() {
        // A null token removes every pending tick at once, whatever its message code.
        handler.removeCallbacksAndMessages(null);
        // The parent is non-null only while the overlay is still attached, so a view that the last
        // tick already removed is not removed twice.
        if (layout.getParent() != null) {
            getWindowManager().removeView(layout);
        }
        super.onDestroy();
    }

}
