/*
 * Fixed values for the ad code: config keys for each ad placement, the two platform tags that
 * AdManager stores on list items and matches on, millisecond durations, stat codes, and the ratio
 * table that AdManager.bestMatchAdScale snaps to.
 */
package com.seldeno.next.ad;

public final class AdConstants {
    public static final boolean ENABLE_AD_CACHE = true;
    public static final boolean ENABLE_AD_DEBUG = false;
    /**
     * 自家广告类型
     */
    public static final String LOCAL_AD_TYPE = "local_AD";

    public static final String DEFAULT_CONFIG_KEY = "default";
    /** 视频插位配置key */
    public static final String VIDEO_DEFAULT_KEY = "video_default";
    /** 启动页广告pid配置 */
    public static final String SPLASH_AD_CONFIG_KEY = "splash_ad_config";
    /** 热门专题广告配置 */
    public static final String TOPICS_AD_CONFIG_KEY = "topics_ad_config";
    /** 热点新闻插位广告配置 */
    public static final String HOT_NEWS_AD_CONFIG_KEY = "hot_news_ad_config";
    /** 视频广告配置 */
    public static final String VIDEO_AD_CONFIG_KEY = "video_ad_config";
    /** 推送信息广告配置 */
    public static final String PUSH_NEWS_BANNER_CONFIG_KEY = "push_news_banner_config";
    /**新闻列表插位配置*/
    public static final String NEWS_AD_CONFIG_KEY = "news_ad_config";
    /** 百度广告商 */
    public static final String BAIDU_SOURCE = "baidu";
    /**
     * AdManager writes this or BAIDU_SOURCE as an item's type and later compares it with equals to
     * pick the cast to the matching SDK ad class, so the two values must stay different.
     */
    public static final String GDT_SOURCE = "gdt";

    /**
     * 40 minutes is 2,400,000 ms and 29 minutes is 1,740,000 ms. These durations are ints and fit,
     * but multiplying them by further ints can overflow: ONE_DAY_MS times 30 is 2,592,000,000,
     * past the int limit.
     */
    public static final int AD_CACHE_DURATION = 40 * 60 * 1000;
    public static final int AD_CACHE_DURATION_2 = 29 * 60 * 1000;
    //广告请求频率
    public static final int AD_REQUEST_INTERVAL = 10*60*1000;
    public static final int ONE_DAY_MS = 24 * 60 * 60 * 1000;


    /**
     * Stat codes passed as the first argument to ReportUtils.reportAdvertStatistics. Display uses
     * AD_STAT_DISPLAY, and clicks pass whatever placeId the caller gives.
     */
    public static final int AD_STAT_DISPLAY = 1000029;
    public static final int AD_STAT_CLICK = 1000030;
    public static final int AD_STAT_CLOSE = 1000031;
    public static final int AD_STAT_DOWNLOAD = 1000032;
    public static final int AD_STAT_OTHER = 1000033;
    /** 广告类型：新闻 */
    public static final int AD_SOURCE_TYPE_NEWS = 1;
    public static final int MAX_AD_COUNT = 5;

    /** 广告桩占位默认是新闻列表中 */
    public static final int AD_DEFAULT_STUB = 1;

    public static final int SPLASH_TIMEOUT_MS = 18 * 1000;
    public static final int REQUEST_TIMEOUT_MS = 15 * 1000;
    public static final int MIN_INTERVAL_MS = 1000;
    /**
     * bestMatchAdScale keeps the earlier entry on a tie, so reordering this array can change which
     * ratio an equally close scale gets.
     */
    public static final float[] SUPPORTED_AD_SCALES = {2.0f, 1.5f, 1.77777778f, 1.2f, 2.3333333f, 0.666666667f};
}
