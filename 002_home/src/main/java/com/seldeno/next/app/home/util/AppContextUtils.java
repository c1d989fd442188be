/*
 * Gives static access to the application-wide Context taken from AggHomeApplication's instance,
 * and to the resources, drawables, strings and package name that come from it. Every method goes
 * through AggHomeApplication.getInstance(), so all of them depend on that application instance
 * being available. The PackageManager is fetched once and cached in a static field that the other
 * utilities share.
 */
package com.seldeno.next.app.home.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;

import com.seldeno.next.app.home.AggHomeApplication;

/**
 * 上下文管理类
 */


public class AppContextUtils {
    /**
     * Filled lazily by getPackManager on its first call and kept for the life of the process; the
     * check-then-assign is not synchronized.
     */
    private static PackageManager packageManager ;

    /**
     * 返回application 通用context
     */
     public static Context getContext() {
        return AggHomeApplication.getInstance().getApplicationContext();
    }

    /**
     * 获取对应的drawable
     */
    public static Drawable getDrawable(int resId) {
        Drawable drawable;
        // API 21 added the theme-aware getDrawable overload, so older devices fall back to the
        // single-argument form, which does not apply the theme.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            drawable = getContext().getResources().getDrawable(resId,
                    getContext().getTheme());
        } else {
            drawable = getContext().getResources().getDrawable(resId);
        }
        return drawable;
    }

    public static String getString(int resId) {
        return getResource().getString(resId);
    }

    /**
     * 获取当前资源
     */
    public static Resources getResource() {
        return getContext().getResources();
    }

    public static PackageManager getPackManager() {
        if (packageManager==null){
            packageManager = getContext().getPackageManager();

        }
        return packageManager ;

    }
    /***
     * 获取包名
     */
    public static String getPackageName(){
        return getContext().getPackageName();
    }
}
