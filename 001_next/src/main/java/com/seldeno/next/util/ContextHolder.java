/*
 * Keeps the application context in a static field set by init; until init runs, getContext returns
 * null, and BaseHttpParamUtils checks for that before falling back.
 */
package com.seldeno.next.util;

import android.app.Application;
import android.content.Context;

/**
 * 主进程启动时保存应用 Context，供没有 Context 的工具类使用
 */
public class ContextHolder {
    private static Context sContext;

    public static void init(Application application) {
        sContext = application.getApplicationContext();
    }

    public static Context getContext() {
        return sContext;
    }
}
