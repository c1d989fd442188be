package com.seldeno.next.common.commonutils;

import android.util.Log;

/**
 * 日志工具，logInit(false) 后不再输出；带参数的方法按 String.format 格式化
 */
public class LogUtils {
    private static final String TAG = "seldeno";
    private static boolean enable = true;

    public static void logInit(boolean isDebug) {
        enable = isDebug;
    }

    private static String format(String msg, Object... args) {
        return args == null || args.length == 0 ? msg : String.format(msg, args);
    }

    public static void logd(String msg, Object... args) {
        if (enable) Log.d(TAG, format(msg, args));
    }

    public static void logi(String msg, Object... args) {
        if (enable) Log.i(TAG, format(msg, args));
    }

    public static void logw(String msg, Object... args) {
        if (enable) Log.w(TAG, format(msg, args));
    }

    public static void loge(String msg, Object... args) {
        if (enable) Log.e(TAG, format(msg, args));
    }
}
