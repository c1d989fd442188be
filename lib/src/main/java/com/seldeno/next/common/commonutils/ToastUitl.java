package com.seldeno.next.common.commonutils;

import android.widget.Toast;

import com.seldeno.next.common.baseapp.BaseApplication;

/**
 * Toast 工具，用全局 Context 显示
 */
public class ToastUitl {
    public static void show(CharSequence message, int duration) {
        Toast.makeText(BaseApplication.getAppContext(), message, duration).show();
    }

    public static void showShort(CharSequence message) {
        show(message, Toast.LENGTH_SHORT);
    }

    public static void showShort(int strResId) {
        showShort(BaseApplication.getAppContext().getText(strResId));
    }

    public static void showLong(CharSequence message) {
        show(message, Toast.LENGTH_LONG);
    }

    public static void showLong(int strResId) {
        showLong(BaseApplication.getAppContext().getText(strResId));
    }
}
