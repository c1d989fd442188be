/*
 * Reads the device's installed packages through the cached PackageManager and turns them into
 * SearchLocalAppBean entries that hold label, package name and version code. The result of
 * getInstallAppInfo is meant to feed getAppInfo, which keeps user-installed apps and system apps
 * that have been updated. isAppInstall answers a lookup for a single package name.
 */
package com.seldeno.next.app.home.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.seldeno.next.bean.SearchLocalAppBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 说明: 获取应用信息
 */

public class AppInstallUtils {


    /**
     * 获取本机安装信息列表
     */
    public static List<PackageInfo> getInstallAppInfo() {
        List<PackageInfo> packages = null;
        try {
            packages = AppContextUtils.getPackManager().getInstalledPackages(0);
        } catch (Exception e) {
            // Any failure in the package query gives an empty list instead of null, so getAppInfo
            // can iterate the result directly.
            packages = new ArrayList<PackageInfo>();
            packages.clear();

        }
        return packages;
    }

    /**
     * 获取除本机系统预装之外的其他app应用信息
     */
    public static List<SearchLocalAppBean> getAppInfo(List<PackageInfo> packages) {
        List<SearchLocalAppBean> info = new ArrayList<>();
        info.clear();
        for (PackageInfo packageInfo : packages) {

            // Keeps an app when it lacks FLAG_SYSTEM, or when it has both FLAG_SYSTEM and
            // FLAG_UPDATED_SYSTEM_APP. For example, a preinstalled app updated from a store is
            // kept, and a preinstalled app that was never updated is dropped.
            if ((packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0 || (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) > 0 && (packageInfo.applicationInfo.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0) {
                SearchLocalAppBean bean = new SearchLocalAppBean();
                bean.setAppName(packageInfo.applicationInfo.loadLabel(
                        AppContextUtils.getPackManager()).toString());
                bean.setPackName(packageInfo.applicationInfo.packageName);
                bean.setVersionCode(packageInfo.versionCode);
                info.add(bean);
            }
        }
        return info;
    }
    /**
     * 判断app是否安装
     */
    public static boolean isAppInstall(String uri) {
        PackageInfo packageInfo = null;
        try {
            // For an unknown package, getPackageInfo throws NameNotFoundException and packageInfo
            // stays null, which the check below turns into false.
            packageInfo = AppContextUtils.getContext().getPackageManager().getPackageInfo(uri, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if (packageInfo == null) {
            return false;
        } else {

            return true;
        }
    }
}
