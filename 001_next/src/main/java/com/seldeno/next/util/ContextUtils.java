/*
 * Static shortcuts to resources, the package name and the package manager, all reached through the
 * application singleton's context, so every call needs AggHomeApplication.getInstance() to be
 * non-null.
 */
package com.seldeno.next.util;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;

import com.seldeno.next.AggHomeApplication;

public class ContextUtils {
    public static Context getContext() {
        return AggHomeApplication.getInstance().getApplicationContext();
    }

    public static Drawable getDrawable(@DrawableRes int drawable) {
        // API 21 and later use the overload that resolves theme attributes against the app theme;
        // older versions fall back to the one-argument call.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ?
                ContextUtils.getContext().getResources().
                        getDrawable(drawable, ContextUtils.getContext().getTheme()) :
                ContextUtils.getContext().getResources().getDrawable(drawable);
    }

    public static String getString(@StringRes int str) {
        return ContextUtils.getResource().getString(str);
    }

    public static int getColor(@ColorRes int color) {
        // Uses the one-argument getColor, so no theme is applied.
        return ContextUtils.getResource().getColor(color);
    }

    public static Resources getResource() {
        return ContextUtils.getContext().getResources();
    }

    private static PackageManager  packageManager;

    public static PackageManager getPackManager() {
        // Looked up on the first call and kept in the static field; later calls return that same
        // instance.
        if (packageManager == null) {
            packageManager = getContext().getPackageManager();
        }
        return packageManager;
    }

    public static String getPackageName() {
        return ContextUtils.getContext().getPackageName();
    }
}
