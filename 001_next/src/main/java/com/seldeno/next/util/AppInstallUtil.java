/*
 * Groups static Android lookups: the process name for a pid from the running process list, an
 * installed app's versionCode through PackageManager, and whether the app may draw overlays.
 * isAppInstall builds on the versionCode lookup and treats -1 as not installed.
 */
package com.seldeno.next.util;

import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.provider.Settings;

import java.util.List;

/**
 * 进程名、应用安装状态和悬浮窗权限
 */
public class AppInstallUtil {

    /**
     * pid 对应的进程名，查不到时为 null
     */
    public static String getProcessName(Context context, int pid) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        // A missing ActivityManager or process list gives null, and so does a pid that is not in
        // the list.
        List<ActivityManager.RunningAppProcessInfo> infos = am == null ? null : am.getRunningAppProcesses();
        if (infos != null) {
            for (ActivityManager.RunningAppProcessInfo info : infos) {
                if (info.pid == pid) {
                    return info.processName;
                }
            }
        }
        return null;
    }

    public static boolean isAppInstall(String packageName) {
        // Uses the app-wide context; a versionCode of 0 still counts as installed, since only -1
        // means absent.
        return getInstalledAppVersionCode(ContextUtils.getContext(), packageName) >= 0;
    }

    /**
     * 已安装应用的 versionCode，未安装为 -1
     */
    public static int getInstalledAppVersionCode(Context context, String packageName) {
        if (packageName == null || packageName.length() == 0) {
            return -1;
        }
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            return -1;
        }
    }

    /**
     * 是否允许显示悬浮窗：6.0 起查 canDrawOverlays，4.4 起查 OP_SYSTEM_ALERT_WINDOW（24），更早视为允许
     */
    public static boolean getAppOps(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            return Settings.canDrawOverlays(context);
        }
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
            return true;
        }
        try {
            AppOpsManager ops = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
            // checkOp(int, int, String) is looked up by reflection and called with this app's
            // package name and the uid from Binder.getCallingUid().
            Object mode = AppOpsManager.class.getMethod("checkOp", int.class, int.class, String.class)
                    .invoke(ops, 24, Binder.getCallingUid(), context.getPackageName());
            // Only an Integer equal to MODE_ALLOWED counts; any other mode, a null result or a
            // reflection failure yields false.
            return Integer.valueOf(AppOpsManager.MODE_ALLOWED).equals(mode);
        } catch (Exception e) {
            return false;
        }
    }
}
