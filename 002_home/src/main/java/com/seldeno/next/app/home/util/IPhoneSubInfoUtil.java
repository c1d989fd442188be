/*
 * Collects device identifiers as a map from IMEI to IMSI by trying several sources in turn. It
 * tries the public TelephonyManager, each iphonesubinfo binder service reached by reflection on
 * ServiceManager and IPhoneSubInfo, MSimTelephonyManager where it exists, and on API 21+ the
 * slot-indexed TelephonyManager getters. Each source sits in its own try block, so a missing class
 * or method only skips that source, and all results merge into one map through updateMap. Every
 * public getter calls collectImeiMap afresh and then turns the map into a list, a sorted
 * comma-joined string, or the smallest IMEI.
 */
package com.seldeno.next.app.home.util;

import android.content.Context;
import android.os.Build;
import android.os.IBinder;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IPhoneSubInfoUtil {
    public static final String TAG = IPhoneSubInfoUtil.class.getSimpleName();

    private static Map<String, String> collectImeiMap(Context context) {
        // A new HashMap is built on every call, so nothing is cached between getters, and
        // iteration order over the result is unspecified.
        Map<String, String> map = new HashMap<>();

        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        try {
            // These getters need phone-state permission and may throw SecurityException. The catch
            // swallows it so that the reflective sources below still run.
            String imei = tm.getDeviceId();
            String imsi = tm.getSubscriberId();
            if (!TextUtils.isEmpty(imei)) {
                updateMap("API", map, imei, imsi);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Holds one IPhoneSubInfo proxy for each binder service found; the loop further down
            // reads this list.
            List<Object> mISubInfoArray = new ArrayList();
            Class clsServiceManager = Class.forName("android.os.ServiceManager");
            // findMethod returns null when a method does not exist. Invoking a null Method throws
            // NullPointerException, which the enclosing catch absorbs, ending this whole source.
            Method listServices = findMethod(clsServiceManager, "listServices", null);
            Method getService = findMethod(clsServiceManager, "getService", String.class);

            Class clsIPhoneSubInfo = Class.forName("com.android.internal.telephony.IPhoneSubInfo$Stub");
            Method asInterface = findMethod(clsIPhoneSubInfo, "asInterface", IBinder.class);


            String[] services = (String[]) listServices.invoke(null);
            for (String service : services) {
                // Matches by substring, so names such as "iphonesubinfo" and "iphonesubinfo1" are
                // both picked up.
                if (service != null && service.contains("iphonesubinfo")) {
                    Log.e(TAG, "getMap(listServices) found " + service + " service");
                    Object mISubinfoProxy = asInterface.invoke(null, (IBinder) getService.invoke(null, service));
                    mISubInfoArray.add(mISubinfoProxy);
                }
            }
            // Fallback for when listServices finds nothing: six fixed names are probed directly,
            // and each one for which getService returns a binder is kept.
            if (mISubInfoArray.size() < 1) {
                String[] serviceArray = {"iphonesubinfo", "iphonesubinfo1", "iphonesubinfo2", "iphonesubinfo3", "iphonesubinfo4", "iphonesubinfo5"};
                for (String service : serviceArray) {
                    IBinder iBinder = (IBinder) getService.invoke(null, service);
                    if (iBinder != null) {
                        Log.e(TAG, "getMap(blackbox) found " + service + " service");
                        Object mISubinfoProxy = asInterface.invoke(null, iBinder);
                        mISubInfoArray.add(mISubinfoProxy);
                    }
                }
            }

            Class clsProxy = Class.forName("com.android.internal.telephony.IPhoneSubInfo");
            Method getDeviceId = findMethod(clsProxy, "getDeviceId", null);
            Method getSubscriberId = findMethod(clsProxy, "getSubscriberId", null);
            // The dual-SIM getters may be null here. The loop below checks them before use, so
            // their absence does not end the source through the catch.
            Method getDualDeviceId = findMethod(clsProxy, "getDualDeviceId", int.class);
            Method getDualSubscriberId = findMethod(clsProxy, "getDualSubscriberId", int.class);


            for (Object mSubInfoProxy : mISubInfoArray) {
                String imei = (String) getDeviceId.invoke(mSubInfoProxy);
                String imsi = (String) getSubscriberId.invoke(mSubInfoProxy);
                if (!TextUtils.isEmpty(imei)) {
                    updateMap("IPhoneSubInfo.getMethod", map, imei, imsi);
                }
                if (getDualDeviceId != null && getDualSubscriberId != null) {
                    // Probes slot indices 0 through 4 on each proxy. Empty results are skipped,
                    // and an IMEI repeated across slots or proxies collapses into one entry in
                    // updateMap.
                    for (int i = 0; i < 5; i++) {
                        String d_imei = (String) getDualDeviceId.invoke(mSubInfoProxy, i);
                        String d_imsi = (String) getDualSubscriberId.invoke(mSubInfoProxy, i);
                        if (d_imei != null && d_imei.length() > 0) {
                            updateMap("IPhoneSubInfo.getDualMethod", map, d_imei, d_imsi);
                        }
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Loaded by name; on builds without this class, ClassNotFoundException skips the whole
            // source.
            Class<?> os = Class.forName("android.telephony.MSimTelephonyManager");
            Method getDefault = findMethod(os, "getDefault", null);
            Method getPhoneCount = findMethod(os, "getPhoneCount", null);
            Method getDeviceId = findMethod(os, "getDeviceId", int.class);
            Method getSubscriberId = findMethod(os, "getSubscriberId", int.class);

            Object objMSimTelephonyManager = getDefault.invoke(null);

            // The cast unboxes the Integer returned by invoke; a slot count of 0 runs no
            // iterations.
            int iPhoneCount = (Integer) getPhoneCount.invoke(objMSimTelephonyManager);
            for (int i = 0; i < iPhoneCount; i++) {
                String imei = (String) getDeviceId.invoke(objMSimTelephonyManager, i);
                String imsi = (String) getSubscriberId.invoke(objMSimTelephonyManager, i);
                if (!TextUtils.isEmpty(imei)) {
                    updateMap("MSimTelephonyManager", map, imei, imsi);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Runs only on API levels above 20, that is 21 and later. getDefault and the indexed
        // getters are located reflectively, so if any of them is absent, this source ends in the
        // catch.
        if (Build.VERSION.SDK_INT > 20) {
            try {
                Class<?> cTelephonyManager = Class.forName("android.telephony.TelephonyManager");
                Method getDefault = findMethod(cTelephonyManager, "getDefault", null);
                Method getPhoneCount = findMethod(cTelephonyManager, "getPhoneCount", null);
                Method getDeviceId = findMethod(cTelephonyManager, "getDeviceId", int.class);
                Method getSubscriberId = findMethod(cTelephonyManager, "getSubscriberId", int.class);

                Object objTelephonyManager = getDefault.invoke(null);

                int iPhoneCount = (Integer) getPhoneCount.invoke(objTelephonyManager);
                for (int i = 0; i < iPhoneCount; i++) {
                    String imei = (String) getDeviceId.invoke(objTelephonyManager, i);
                    String imsi = (String) getSubscriberId.invoke(objTelephonyManager, i);
                    if (!TextUtils.isEmpty(imei)) {
                        updateMap("SDK_INT>20", map, imei, imsi);
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return map;
    }

    /**
     * Merges one IMEI-to-IMSI pair into the shared map. A new IMEI is always added, and an
     * existing one is overwritten only when its stored IMSI is null or empty. For example, if an
     * earlier source stored "A" with an empty IMSI and a later one reports "A" with "X", the entry
     * becomes "X"; a still later "Y" for "A" is then ignored.
     */
    private static void updateMap(String source, Map<String, String> map, String imei, String imsi) {
        Log.e(TAG, "updateMap(" + source + ") IMEI:" + imei + " -> IMSI:" + imsi);
        if (!map.containsKey(imei) || TextUtils.isEmpty(map.get(imei))) {
            map.put(imei, imsi);
        } else {
            Log.e(TAG, "updateMap() already have valid value, not updating");
        }
    }


    /**
     * Looks up a public method, including inherited ones, that takes no arguments when argType is
     * null or exactly one argument of argType. It returns null instead of throwing when no such
     * method exists.
     */
    private static Method findMethod(Class clazz, String methodName, Class
            argType) {
        Method method = null;
        try {
            if (argType == null) {
                method = clazz.getMethod(methodName);
            } else {
                method = clazz.getMethod(methodName, argType);
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }
        return method;
    }

    /**
     * Returns the map's keys in HashMap iteration order, so the list has no duplicates but no
     * fixed order either.
     */
    public static List<String> getImeiList(Context context) {
        List<String> list = new ArrayList<>();
        Map<String, String> map = collectImeiMap(context);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            list.add(entry.getKey());
        }
        Log.e(TAG, "getImeiList()" + list.toString());
        return list;
    }

    /**
     * Returns the IMSI values in map iteration order. Entries may be null or empty, and a value
     * appears twice when two IMEIs share an IMSI.
     */
    public static List<String> getImsiList(Context context) {
        List<String> list = new ArrayList<>();
        Map<String, String> map = collectImeiMap(context);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            list.add(entry.getValue());
        }
        Log.e(TAG, "getImsiList()" + list.toString());
        return list;
    }

    public static String getAllImei(Context context) {
        StringBuilder joined = new StringBuilder();
        List<String> list = new ArrayList<>();
        Map<String, String> map = collectImeiMap(context);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            if (entry.getKey() == null) {
                list.add("null");
            } else {
                list.add(entry.getKey());
            }
        }
        // Case-insensitive sorting makes the joined text independent of HashMap order. For keys
        // "867" and "354" the result is "354,867", and an empty map gives the empty string.
        Collections.sort(list, new IgnoreCaseComparator());
        boolean first = true;
        for (String imei : list) {
            if (!first) {
                joined.append(",");
            }
            joined.append(imei);
            first = false;
        }
        String ret = joined.toString();
        Log.e(TAG, "getAllImei()" + ret);
        return ret;
    }

    public static String getSmallestImei(Context context) {
        String sImei = null;
        Map<String, String> map = collectImeiMap(context);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // Keeps the key that sorts first, ignoring case; with keys "867" and "354", the result
            // is "354".
            if (sImei == null || entry.getKey().compareToIgnoreCase(sImei) < 0) {
                sImei = entry.getKey();
            }
        }
        // When no identifier is found, the method returns the four-character text "null", not a
        // Java null.
        if (sImei == null) {
            sImei = "null";
        }
        Log.e(TAG, "getSmallestImei()" + sImei);
        return sImei;
    }

    public static String getAllImsi(Context context) {
        StringBuilder joined = new StringBuilder();
        List<String> list = new ArrayList<>();
        Map<String, String> map = collectImeiMap(context);
        for (Map.Entry<String, String> entry : map.entrySet()) {
            // A null IMSI becomes the text "null" before sorting, because the comparator below
            // would throw NullPointerException on a null element.
            if (entry.getValue() == null) {
                list.add("null");
            } else {
                list.add(entry.getValue());
            }
        }
        Collections.sort(list, new IgnoreCaseComparator());
        boolean first = true;
        for (String imsi : list) {
            if (!first) {
                joined.append(",");
            }
            joined.append(imsi);
            first = false;
        }
        String ret = joined.toString();
        Log.e(TAG, "getAllImsi()" + ret);
        return ret;
    }

    /**
     * Plain case-insensitive ordering that does not accept null arguments, which is why the
     * callers replace nulls before sorting.
     */
    public static class IgnoreCaseComparator implements Comparator<String> {
        @Override
        public int compare(String a, String b) {
            return a.compareToIgnoreCase(b);
        }
    }

    public static String getPattern() {
        // Joins manufacturer, model and OS release with '|' and removes spaces. For example,
        // "Maker", "X 1" and "9" give "Maker|X1|9".
        return (Build.MANUFACTURER + "|" + Build.MODEL + "|" + Build.VERSION.RELEASE).replace(" ", "");
    }

}
