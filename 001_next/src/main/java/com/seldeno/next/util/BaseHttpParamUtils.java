/*
 * Collects the common request parameters and device facts: manifest meta-data, app version, phone
 * and SIM identifiers, network type and build strings. Every getter gets its Context through
 * context(), which prefers ContextHolder's application context and falls back to ContextUtils, so
 * callers never pass one in. Most getters wrap the platform call in try/catch and turn a null or a
 * thrown exception into an empty string, so results can be joined into a request without null
 * checks. The version getters fall back to BuildInfo instead, and getNetworkType falls back to
 * "none".
 */
package com.seldeno.next.util;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import com.seldeno.next.BuildInfo;
import com.seldeno.next.common.commonutils.IpUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;

/**
 * 请求公共参数和设备信息：清单 meta-data、版本、设备标识、网络。取不到时返回空串
 */
public class BaseHttpParamUtils {

    /**
     * ContextHolder is checked on every call, so once ContextHolder.init has run its context takes
     * over from the ContextUtils fallback.
     */
    private static Context context() {
        return ContextHolder.getContext() != null ? ContextHolder.getContext() : ContextUtils.getContext();
    }

    /**
     * 清单 meta-data；数字值（如 APP_COID 的 1）解析成 Integer，这里统一转成字符串
     */
    private static String getMetaData(String key) {
        try {
            // metaData is null when the manifest declares no meta-data at all, hence the check on
            // b before the lookup; a missing key also yields "".
            Bundle b = context().getPackageManager().getApplicationInfo(context().getPackageName(),
                    PackageManager.GET_META_DATA).metaData;
            Object value = b == null ? null : b.get(key);
            return value == null ? "" : String.valueOf(value);
        } catch (Exception e) {
            return "";
        }
    }

    public static String getCoid() {
        return getMetaData("APP_COID");
    }

    public static String getNcoid() {
        return getMetaData("APP_NCOID");
    }

    public static String getAppChannel() {
        return getMetaData("APP_CHANNEL");
    }

    public static String getAppVersionName() {
        try {
            // When the package lookup throws, the compile-time BuildInfo.VERSION_NAME is returned
            // instead.
            return context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionName;
        } catch (Exception e) {
            return BuildInfo.VERSION_NAME;
        }
    }

    /**
     * 数字字符串，调用方用 Integer.valueOf 解析
     */
    public static String getAppVersionCode() {
        try {
            return String.valueOf(context().getPackageManager().getPackageInfo(context().getPackageName(), 0).versionCode);
        } catch (Exception e) {
            return String.valueOf(BuildInfo.VERSION_CODE);
        }
    }

    private static TelephonyManager telephony() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getImei() {
        try {
            // getDeviceId needs READ_PHONE_STATE; a SecurityException when it is not granted is
            // caught below and becomes "".
            String imei = telephony().getDeviceId();
            return imei == null ? "" : imei;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getIccid() {
        try {
            String iccid = telephony().getSimSerialNumber();
            return iccid == null ? "" : iccid;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 运营商代码（MCC+MNC），如 46000
     */
    public static String getNetOperator() {
        try {
            String operator = telephony().getSimOperator();
            return operator == null ? "" : operator;
        } catch (Exception e) {
            return "";
        }
    }

    @SuppressLint("HardwareIds")
    public static String getAndroidId() {
        // Only a null result is mapped to "" here; there is no try/catch, so an exception from
        // Settings reaches the caller.
        String id = Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    @SuppressLint({"MissingPermission", "HardwareIds"})
    public static String getWifiMac() {
        try {
            // A null manager or null connection info throws inside the try, and that gives "" as
            // well.
            WifiManager wifi = (WifiManager) context().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String mac = wifi.getConnectionInfo().getMacAddress();
            return mac == null ? "" : mac;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * wifi、mobile 或 none
     */
    public static String getNetworkType() {
        try {
            // No connection gives "none" before wifi is checked; any connection that is not wifi
            // is reported as "mobile".
            return !NetWorkUtils.hasNetwork(context()) ? "none" : NetWorkUtils.isWifi(context()) ? "wifi" : "mobile";
        } catch (Exception e) {
            return "none";
        }
    }

    public static String getPhoneModel() {
        return Build.MODEL == null ? "" : Build.MODEL;
    }

    public static String getIPAddress(Context context) {
        // A null from IpUtils.GetHostIp becomes "".
        String ip = IpUtils.GetHostIp();
        return ip == null ? "" : ip;
    }

    /**
     * 系统版本号，如 8.1.0
     */
    public static String getAndroidOSVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * ROM 版本：系统版本加编译号
     */
    public static String getAndroidSystemVersion() {
        // The two parts are joined with an underscore, so RELEASE 8.1.0 and DISPLAY X1 give
        // "8.1.0_X1".
        return Build.VERSION.RELEASE + "_" + Build.DISPLAY;
    }
}
