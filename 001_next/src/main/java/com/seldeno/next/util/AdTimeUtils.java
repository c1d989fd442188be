/*
 * Decides whether enough time has passed since a stored timestamp to treat ads as stale. Whenever
 * it fires it restarts the timer in preferences, and it sends a tracking event and an ad timeout
 * check only when a previous time existed.
 */
package com.seldeno.next.util;

import com.seldeno.next.ad.AdManager2;
import com.seldeno.next.common.commonutils.PrefsUtil;

public class AdTimeUtils {

    private static final String TAG = "TimeManagerUtil";

    /**
     * 判断距上次记录的退出时间是否已超时，用于决定是否重新加载广告
     */
    public static boolean isTimeOutCheckForBaiduAd(boolean userUse) {
        boolean isTimeOut = false;
        long lastExitTime = PrefsUtil.getInstance().getLong("last_exit_app_time", 0);

        if (lastExitTime != 0) {//说明记录到了时间
            long currentTime = System.currentTimeMillis();
            // Math.abs makes a clock moved backwards count too; e.g. stored 1,000,000 and now
            // 2,740,000 give 1,740,000, which reaches 1,739,999 and times out.
            long diffTime = Math.abs(currentTime - lastExitTime);
            if (diffTime >= 1739999L) {
                isTimeOut = true;
                setTimeForBaiduAd();
                if (userUse) {
                    EventTracker.onEvent("hotnews_user_use_timeout_adtime");
                    AdManager2.getInstance().checkAdTimeOut();
                } else {
                    EventTracker.onEvent("hotnews_restar_gap_timeout_adtime");

                }
            }
        }
        // Zero is the getLong default, so a missing key counts as a timeout that sends no event
        // and only stores the current time.
        if (lastExitTime == 0) { //尚未记录时间,记录当前时间
            isTimeOut = true;
            setTimeForBaiduAd();
        }
        return isTimeOut;
    }

    /**
     * 将当前时间记录为退出时间
     */
    public static void setTimeForBaiduAd() {
        long currentTime = System.currentTimeMillis();
        PrefsUtil.getInstance().putLong("last_exit_app_time", currentTime);
    }
}
