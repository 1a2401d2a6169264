package com.belrabex.chudian;

import com.quicksdk.apiadapter.kuaihaiyou.ActivityAdapter;

/**
 * 资源定义类
 */
public final class R {

    //图像资源定义类
    public static final class drawable {
        //图像资源文件的ID定义
        //悬浮按钮
        public static final int cd_float_action_button_bg = ActivityAdapter.getResId(
                "cd_float_action_button_bg", "drawable");
        public static final int cd_float_button_logo = ActivityAdapter.getResId("cd_float_button_logo",
                "drawable");
    }

    //Properties资源定义类
    public static final class attr {

    }

    //Raw资源类，这种类型的资源文件不会被压缩
    public static final class raw {
        public static final int cd_super_ver = ActivityAdapter.getResId("cd_super_ver",
                "raw");
    }
}
