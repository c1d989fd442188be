package com.seldeno.next.common.commonutils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * 时间工具
 */
public class TimeUtil {
    private static final String[] PATTERNS = {"yyyy-MM-dd'T'HH:mm:ss", "yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};

    public static String getStringByFormat(long milliseconds, String format) {
        return new SimpleDateFormat(format, Locale.getDefault()).format(new Date(milliseconds));
    }

    /**
     * 新闻发布时间的显示：一分钟内“刚刚”，一小时内“N分钟前”，一天内“N小时前”，更早显示“MM-dd”；
     * 解析不了的原样返回
     */
    public static String formatDate(String createTime) {
        if (createTime == null) {
            return "";
        }
        for (String pattern : PATTERNS) {
            try {
                long time = new SimpleDateFormat(pattern, Locale.getDefault()).parse(createTime).getTime();
                long minutes = (System.currentTimeMillis() - time) / 60000;
                if (minutes < 1) {
                    return "刚刚";
                } else if (minutes < 60) {
                    return minutes + "分钟前";
                } else if (minutes < 24 * 60) {
                    return minutes / 60 + "小时前";
                }
                return getStringByFormat(time, "MM-dd");
            } catch (ParseException ignored) {
            }
        }
        return createTime;
    }

    /**
     * 每个 key 每个自然日最多返回一次 true：今天第一次调用时记下今天的日期并返回 true
     */
    public static boolean isNextDay(String prefKey) {
        String today = getStringByFormat(System.currentTimeMillis(), "yyyy-MM-dd");
        if (today.equals(PrefsUtil.getInstance().getString(prefKey))) {
            return false;
        }
        PrefsUtil.getInstance().putString(prefKey, today);
        return true;
    }
}
