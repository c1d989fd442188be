/*
 * Detects MIUI from a system property read by reflection and Flyme from the build display string,
 * behind one eagerly created instance.
 */
package com.seldeno.next.util;

import android.os.Build;
import android.text.TextUtils;

/**
 * 识别 MIUI / Flyme 系统，悬浮窗据此选窗口类型
 */
public class RomUtils {
    private static final RomUtils instance = new RomUtils();

    public static RomUtils getInstance() {
        return instance;
    }

    public boolean isMIUI() {
        return !TextUtils.isEmpty(getProp("ro.miui.ui.version.name"));
    }

    public boolean isFlyme() {
        // String.valueOf turns a null DISPLAY into "null", so toLowerCase is never called on null.
        return String.valueOf(Build.DISPLAY).toLowerCase().contains("flyme");
    }

    /**
     * 读系统属性，读不到时为 null
     */
    private static String getProp(String key) {
        try {
            // android.os.SystemProperties is reached by reflection, and its static get(String) is
            // invoked with a null receiver.
            return (String) Class.forName("android.os.SystemProperties").getMethod("get", String.class).invoke(null, key);
        } catch (Exception e) {
            return null;
        }
    }
}
