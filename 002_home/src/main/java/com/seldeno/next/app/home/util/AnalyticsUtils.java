/*
 * Logs the analytics event key under the "um" tag, then hands the same key to MobclickAgent so the
 * event is counted.
 */
package com.seldeno.next.app.home.util;

import android.content.Context;

import com.seldeno.next.common.commonutils.LogUtils;
import com.umeng.analytics.MobclickAgent;

public class AnalyticsUtils {
    public static void onEvent(Context context, String umKey) {
        LogUtils.loge("um", "um_key = " + umKey);

        MobclickAgent.onEvent(context, umKey);
    }
}
