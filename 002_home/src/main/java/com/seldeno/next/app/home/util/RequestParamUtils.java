/*
 * Builds request identity fields: getTid joins the current Unix time in seconds with a random
 * UUID, and getSign hashes that tid, lower-cased, together with the MD5 of a fixed key string.
 */
package com.seldeno.next.app.home.util;

import com.seldeno.next.common.commonutils.MD5Util;

import java.util.UUID;

/**
 * 说明: 请求参数工具类
 */

public class RequestParamUtils {

    /**
     * 生成 tid
     *
     * @return  当前时间时间戳,uuid
     */
    public static String getTid() {
        UUID u = UUID.randomUUID();
        String uuid = u.toString();
        return (getTime() + "," + uuid).toLowerCase();
    }

    /**
     * 生成sign
     */
    public static String getSign(String tid) {
        String mdSingKey = MD5Util.getMD5String("SIGN_KEY_PLACEHOLDER");
        return MD5Util.getMD5String(tid.toLowerCase() + mdSingKey);
    }
    /**获取当前时间戳*/
    public static String getTime(){
      return  String.valueOf(System.currentTimeMillis() / 1000L);
    }
}
