/*
 * Gathers values for request parameters: meta-data entries from this package's manifest (coid,
 * ncoid, channel, build date), the device model, an IMEI chosen by IPhoneSubInfoUtil, and version
 * values. Each manifest lookup asks the cached PackageManager for this app's ApplicationInfo with
 * GET_META_DATA and reads one key from its metaData Bundle. A NameNotFoundException gives null, or
 * "error channel" for the channel.
 */
package com.seldeno.next.app.home.util;

import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;

import com.seldeno.next.common.commonutils.LogUtils;

public class BaseHttpParamUtils {
    /**
     * 获取应用coid
     */
    public static String getCoid() {
        String coid = null;
        try {
            Bundle b = AppContextUtils.getPackManager().getApplicationInfo(
                    AppContextUtils.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // A missing APP_COID key makes getString return null, the same result as the lookup
            // failure below.
            coid = b.getString("APP_COID");
        } catch (PackageManager.NameNotFoundException e) {
            coid = null;
        }
        return coid;
    }

    /**
     * 获取应用ncoid
     */
    public static String getNcoid() {
        String ncoid = null;
        try {
            Bundle b = AppContextUtils.getPackManager().getApplicationInfo(
                    AppContextUtils.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Same meta-data path as getCoid, reading APP_NCOID; it returns null both on lookup
            // failure and when the key is absent.
            ncoid = b.getString("APP_NCOID");
        } catch (PackageManager.NameNotFoundException e) {
            ncoid = null;
        }
        return ncoid;
    }
    /*
    * 获取设备imei
    * */
    public static String getImei(){
        // Delegates to getSmallestImei, which returns the literal text "null" when no identifier
        // is found, so this method does not hand back a Java null.
        String iMei = IPhoneSubInfoUtil.getSmallestImei(AppContextUtils.getContext());
        LogUtils.logd("iMei:" + iMei);
        return iMei;
    }

    /**
     * 获取应用versionName
     */
    public static String getAppVersionName() {
        String versionName = "";
        try {
            versionName = AppContextUtils.getPackManager().getPackageInfo(
                    AppContextUtils.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            versionName = "";
        }
        LogUtils.logd("versionName:" + versionName);
        return "1.0.1";
    }

    /**
     * 获取应用versionCode
     */
    public static String getAppVersionCode() {
        int versionCode = 900;
        try {
            versionCode = AppContextUtils.getPackManager().getPackageInfo(
                    AppContextUtils.getPackageName(),
                    PackageManager.GET_CONFIGURATIONS).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
        }
        LogUtils.logd("versionCode:" + versionCode);
        return String.valueOf(1010);
    }
    /**获取应用渠道id*/
    public static String getAppChannelID(){
        // This default is returned only when this package's own info cannot be found. If the
        // bundle is present but has no APP_CHANNEL, the result is null instead.
        String channelId = "error channel";
        try {
           Bundle b= AppContextUtils.getPackManager().getApplicationInfo(
                    AppContextUtils.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            channelId=b.getString("APP_CHANNEL");
        } catch (PackageManager.NameNotFoundException e) {
        }
        LogUtils.logd("channelId:" + channelId);
        return channelId;
    }
    //手机的品牌型号
    public static String getPhoneBrand(){
        String phoneBrand = "";
        try {
            // Build.MODEL holds the model name only, without the manufacturer; the empty default
            // remains if reading it throws.
            phoneBrand = Build.MODEL;
        }catch (Exception e){
        }
        LogUtils.logd("phoneBrand:" + phoneBrand);
        return phoneBrand;

    }
    /**
     * 获取build_date
     */
    public static String getBuildDate() {
        String date = null;
        try {
            Bundle b = AppContextUtils.getPackManager().getApplicationInfo(
                    AppContextUtils.getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            // Same meta-data lookup as getCoid, reading BUILD_DATE; the result is null on lookup
            // failure or when the key is absent.
            date = b.getString("BUILD_DATE");
        } catch (PackageManager.NameNotFoundException e) {
            date = null;
        }
        return date;
    }
}
