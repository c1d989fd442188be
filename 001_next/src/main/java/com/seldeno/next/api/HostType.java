/*
 * Defines int codes that select server hosts, in two groups: the small indices 0 and 1, and hex
 * codes from 0x1001 to 0x1015 that mostly pair a debug entry with a release entry for one service.
 * The codes are not contiguous. All fields are compile-time constants, so javac inlines them into
 * callers, and changing a value means recompiling every class that reads it.
 */
package com.seldeno.next.api;

/**
 * 类描述：接口地址常量类
 *
 */
public class HostType {
    /**
     * 自媒体API接口 测试地址
     */
    public static final int HOT_NEWS_HOST = 0;

    /**
     * SHYZ接口
     */
    public static final int SHYZ_HOST = 1;

    /**
     * 视频，广告，省流量，夜间模式专用接口
     */
    public static final int TEST_HOST = 0X1002;

    /*******************************************配置地址*****************************************************************/

    /**
     * 测试地址
     */
    public static final int DEBUG_HOST = 0X1001;

    /**
     * 正式地址
     */
    public static final int RELEASE_HOST = 0X1003;
    /************************************SHYZ地址*************************************************************************/
    /**
     * SHYZ debug地址
     */
    public static final int DEBUG_SHYZ_HOST = 0X1010;

    /**
     * SHYZ release地址
     */
    public static final int RELEASE_SHYZ_HOST = 0X1011;
    /**************************************api的测试地址******************************************************************/
    /**
     * api的测试地址（测试用）
     */
    public static final int API_DEBUG_HOST = 0X1012;

    /**
     * api的正式地址（正式并Gradle发布地址）
     */
    public static final int API_RELEASE_HOST = 0X1013;
    /*****************************开启调试上报地址***********************************************************************/
    /**
     * debug接口
     */
    public static final int DEBUG_REPORT_HOST = 0X1014 ;

    /**
     * release接口
     */
    public static final int RELEASE_REPORT_HOST = 0X1015 ;

    /**
     * Its value is 2, which matches the count of small-index codes, HOT_NEWS_HOST (0) and
     * SHYZ_HOST (1). The hex codes are not included in it.
     */
    public static final int HOST_COUNT = 2;
}
