/*
 * Declares constants only: string values used as keys and labels, plus one long,
 * HISTORY_DELETE_TIMEOUT_DAYS. Each is static final and set from a literal, so it is a
 * compile-time constant that Java copies into every class using it. After a value changes, those
 * classes must be recompiled to see the new value. Because HISTORY_DELETE_TIMEOUT_DAYS is a long,
 * multiplying it by an int such as AdConstants.ONE_DAY_MS uses long arithmetic: 30 × 86,400,000 =
 * 2,592,000,000, which would overflow an int.
 */
package com.seldeno.next.constants;

public class AppConstants {
    /**
     * Keys compare as exact, case-sensitive text. These upper-case values therefore never collide
     * with the lower-case video ones below, such as REFRESH_FLAG_KEY against
     * VIDEO_REFRESH_FLAG_KEY, or NEWS_CHANNEL_CHANGED_KEY against VIDEO_CHANNEL_CHANGED_KEY.
     */
    public static final String HOT_NEWS_TAB = "HotNews";

    public static final String REFRESH_FLAG_KEY = "REFRESH_FLAG";
    public static final String NEWS_ENTRANCE_FLAG_KEY = "NEWS_ENTRANCE_FLAG";
    public static final String NEWS_LIST_TO_TOP_KEY = "NEWS_LIST_TO_TOP";
    public static final String VIDEO_LIST_TO_TOP_KEY = "VIDEO_LIST_TO_TOP";
    public static final String NEWS_STOP_REFRESH_KEY = "NEWS_STOP_REFRESH";
    public static final String VIDEO_STOP_REFRESH_KEY = "VIDEO_STOP_REFRESH";
    public static final String NEWS_START_REFRESH_KEY = "NEWS_START_REFRESH";
    public static final String VIDEO_START_REFRESH_KEY = "VIDEO_START_REFRESH";
    public static final String NEWS_REFRESH_TIPS_KEY = "NEWS_REFRESH_TIPS";
    public static final String NEWS_REFRESH_TIPS_HIDE_KEY = "NEWS_REFRESH_TIPS_HIDE";
    public static final String VIDEO_REFRESH_TIPS_KEY = "VIDEO_REFRESH_TIPS";
    public static final String VIDEO_REFRESH_TIPS_HIDE_KEY = "VIDEO_REFRESH_TIPS_HIDE";
    public static final String HOME_CURRENT_TAB_POSITION_KEY = "HOME_CURRENT_TAB_POSITION";
    public static final String NETWORK_CONNECT_CHANNEL_KEY = "NETWORK_CONNECT_CHANNEL";
    public static final String NETWORK_CONNECT_NEWS_KEY = "NETWORK_CONNECT_NEWS";

    /**
     * Every value in this class must stay distinct from the others; two constants with the same
     * text would make their uses read and write the same entry or message.
     */
    public static final String APP_ADD_EVENT_KEY = "APP_ADD_EVENT";
    public static final String APP_REMOVED_EVENT = "APP_REMOVED_EVENT";
    public static final String RX_BUS_DOWNLOAD_ADD_BADGE_KEY = "RX_BUS_DOWNLOAD_ADD_BADGE";
    public static final String RXBUS_UNINSTALL_APP_REFRESH_DETAIL_KEY = "RXBUS_UNINSTALL_APP_REFRESH_DETAIL";
    public static final String RX_BUS_MINE_NEW_VERSION_DOWNLOAD_BADGE_KEY = "RX_BUS_MINE_NEW_VERSION_DOWNLOAD_BADGE";
    public static final String NEWS_CHANNEL_CHANGED_KEY = "NEWS_CHANNEL_CHANGED";
    public static final String NEWS_CHANNEL_UPDATE_KEY = "NEWS_CHANNEL_UPDATE";
    public static final String SLIDE_MENU_HIDDEN_KEY = "SLIDE_MENU_HIDDEN";
    public static final String ENABLE_LOAD_SEARCH_KEY = "ENABLE_LOAD_SEARCH";
    public static final String ENABLE_LOAD_NEWS_KEY = "ENABLE_LOAD_NEWS";

    public static final String ENCODED_PAYLOAD = "hnMzZnWDaZ87kPpt5QmgjFiTQLuQGb5co7fo+k0Yc5FshP2uu3SkGPuaFwFGLUcRSDVFiInUVdA2KgXdRL/xQnwIVPlidEv+7Nz0dxXU5BQGSyLdHWlz+gpgX22AOnFBJ+tMwUDHhmPZOs7yJxP0E17LfK8+ebH+SVMhIWfbcFs=";
    public static final String SPLASH_API_AD_DATE_KEY = "splash_api_ad_date_key";
    public static final String FIRST_LINK_TIME_KEY = "first_link_time";
    public static final String VIDEO_CHANNEL_UPDATA_TIME_KEY = "video_channel_updata_time_key";
    public static final String VIDEO_CHANNEL_REDDOT_KEY = "video_channel_reddot_key";
    public static final String VIDEO_CHANNEL_UPDATE_KEY = "video_channel_update";
    public static final String VIDEO_CHANNEL_CHANGED_KEY = "video_channel_changed";
    public static final String VIDEO_CHANNEL_LAST_POS_KEY = "video_channel_last_pos";
    public static final String VIDEO_CATEGORY_KEY = "video_category";   //视频的tab
    public static final String VIDEO_LABEL_ID_KEY = "video_label_id";   //视频的额标识id
    public static final String VIDEO_PAGE_INDEX_KEY = "video_page_index";
    public static final String VIDEO_WEB_URL_KEY = "video_web_url";
    public static final String NETWORK_CONNECT_VIDEO_KEY = "network_connect_video";
    public static final String VIDEO_YIZHUO_AD_POS_KEY = "video_yizhuo_ad_pos";
    public static final String VIDEO_CACHE_KEY = "video_cache_key";
    public static final String VIDEO_REFRESH_FLAG_KEY = "video_refresh_flag";
    /**
     * app退出时的时间
     */
    public static final String LAST_EXIT_APP_TIME_KEY = "last_exit_app_time";
    /**
     * 上一次请求广告配置失败的时间
     */
    public static final String LAST_REQUEST_AD_CONFIG_FAIL_KEY = "last_request_ad_config_fail";

    public static final String TO_DETAIL_DESCRIPTION_KEY = "to_detail_description";
    public static final String TO_DETAIL_ICON_URL_KEY = "to_detail_icon_url";
    /**
     * 主页我的收藏或历史界面的类型
     */
    public static final String MINE_TO_COLLECT_HISTORY_TYPE_KEY = "mine_to_collect_history_type";
    /**
     * 传递到详情页的新闻实体类Key
     */
    public static final String TO_DETAIL_NEWS_BEAN_KEY = "to_detail_news_bean";
    /**
     * 删除历史不收藏的新闻的标志
     */
    public static final String HISTORY_NEWS_DELETE_TIME_OUT_TAG_KEY = "history_news_delete_time_out_tag";
    /**
     * 历史，有多少天忽略当前天数
     */
    public static final long HISTORY_DELETE_TIMEOUT_DAYS = 30;
    /**
     * 收藏列表和历史列表条目进入详情页Key
     */
    public static final String COLLECT_HISTORY_TO_DETAIL_KEY = "collect_history_to_detail";
    /**
     * 刷新收藏列表的RxManager Key
     */
    public static final String RXMANAGER_REFRESH_COLLECT_NEWS_KEY = "rxmanager_refresh_collect_news";
    /**
     * 刷新历史列表的RxManager Key
     */
    public static final String RXMANAGER_REFRESH_HISTORY_NEWS_KEY = "rxmanager_refresh_history_news";
    /**
     * 消息管理消息类型KEY
     */
    public static final String HANDLER_CUSTOM_INFO_KEY = "HANDLER_CUSTOM_INFO";
    /**
     * 进入搜索页面的key
     */
    public static final String SEARCH_BAR_PAGE_KEY = "SEARCH_BAR_PAGE";
    /**
     * web页面网址传递key
     */
    public static final String WEB_URL_KEY = "webUrl";
    public static final String SEARCH_WORD_KEY = "searchWord";
    public static final String NEWS_TOPICS_KEY = "NewsTopicsKey";
    public static final String FROM_HOME_NEWS_KEY = "FromHomeNews";
    public static final String FROM_HOT_WORDS_KEY = "FromHotWords";
    public static final String FROM_SEARCH_KEY = "FromSearch";
    /**
     * FROM_UM_KEY and FROM_UMN_KEY differ only in their last letter and are separate keys; these
     * mixed-case values must be matched exactly.
     */
    public static final String FROM_UM_KEY = "fromUM";
    public static final String FROM_HOME_ACTIVE_KEY = "fromHomeActive";
    public static final String FLAG_NO_AD_KEY = "flagNoAd";

    public static final String FROM_UMN_KEY = "fromUMN";
    public static final String WIDGET_FLAG_KEY = "widgetFlag";
    /**
     * Code must use this constant rather than retype the key, because its text,
     * searchBeanFromWidgetAndHomeActive, is longer than the name and any other wording will not
     * match.
     */
    public static final String SEARCH_BEAN_FROM_WIDGET_KEY = "searchBeanFromWidgetAndHomeActive";

    //检测升级请求时间Key
    public static final String UPGRADE_REQUEST_TIME_TAG_KEY = "upgrade_request_time_tag";
    //当前准备要下载的版本号
    public static final String VERSION_FOR_UPGRADE_DOWNLOAD_KEY = "version_for_upgrade_download";
    /**
     * 启动加载的资源类别
     */
    public static final String SOURCE_FOR_HOT_UPGRADE_KEY = "source_for_hot_upgrade";

    /**
     * 启动加载的app（网页加载app）
     */
    public static final String WEB_APP_SOURCE_KEY = "WEB_APP_SOURCE";
    /**
     * 启动加载的app code（网页加载app）
     */
    public static final String WEB_APP_CODE_KEY = "WEB_APP_CODE";
    /**
     * 是否请求了存储权限
     */
    public static final String SP_HAD_REQUEST_STORAGE_PERMISSIONS_KEY = "SP_HAD_REQUEST_STORAGE_PERMISSIONS";
    /**
     * 是否引导过添加频道
     */
    public static final String SP_HAD_GUIDE_CHOOSE_CHANNEL_KEY = "sp_had_guide_choose_channel";
    /**
     * 首页当前显示tab键的preference名
     */
    public static final String PREFS_HOME_ACTIVE_KEY = "prefs_home_active";
    /**
     * Distinct from VIDEO_CHANNEL_LAST_POS_KEY, whose value carries a video_ prefix, so the two
     * positions are stored under separate entries.
     */
    public static final String CHANNEL_LAST_POS_KEY = "channel_last_pos";
    /**
     * Preference entry that AdManager.allowToRequest reads with a default of 0 and overwrites with
     * the current time in milliseconds, but only when it grants a request. While the entry is
     * absent, the first check with a current clock passes.
     */
    public static final String REQUEST_AD_CONFIG_INTERVAL_KEY = "request_ad_config_interval_key";

    public static final String SPLASH_AD_TAG = "SplashAd";
    /**
     * 广告缓存的key
     */
    public static final String SPLASH_API_AD_DATA_CACHE_KEY = "splash_api_ad_data_cache";
    public static final String ENCODED_EXPONENT = "AQAB";

    public static final String SP_UMSHARE_SWITCH_TAG_KEY = "sp_umshare_switch_tag";
    public static final String DECRYPT_LABEL = "解密";
    public static final String USER_AGENT = "TBS/043128 Safari/537.36";

    public static final String SEARCH_PREF_NAME = "search_pref";

    public static final String CONFIG_JSON_KEY = "configjson_key";
    /**
     * 频道列表更新任务重试标记
     */
    public static final String UPDATA_TASK_RETRY_KEY = "updata_task_retry_key";
    /**
     * The video counterparts above, VIDEO_CHANNEL_UPDATA_TIME_KEY and VIDEO_CHANNEL_REDDOT_KEY,
     * carry a video_ prefix, so these entries and theirs stay separate.
     */
    public static final String CHANNEL_UPDATA_TIME_KEY = "channel_updata_time_key";
    public static final String CHANNEL_REDDOT_KEY = "channel_reddot_key";

    /**
     * NEWS_CACHE_KEY and NEWS_YIZHUO_AD_POS_KEY pair with VIDEO_CACHE_KEY and
     * VIDEO_YIZHUO_AD_POS_KEY above; their values differ only by the news_ or video_ prefix.
     */
    public static final String NEWS_CACHE_KEY = "news_cache_key";
    public static final String NEWS_RECMMD_HOT_NEWS_POS_KEY = "news_recmmd_hot_news_pos";
    public static final String NEWS_YIZHUO_AD_POS_KEY ="news_yizhuo_ad_pos";

    public static final String SEARCH_ADDRESS_KEY = "search_address_key";
    public static final String SHOW_NEW_VERSION_BADGE_KEY = "show_new_version_badge";
    public static final String SHOW_ADD_DOWNLOAD_BADGE_KEY = "show_add_download_badge";
    public static final String BOTTOM_NEWS_VERSION_ADD_BADGE_KEY = "bottom_news_version_add_badge";
    public static final String BOTTOM_DOWNLOAD_ADD_BADGE_KEY = "bottom_download__add_badge";
    /**
     * Same name as AdConstants.HOT_NEWS_AD_CONFIG_KEY but a different value,
     * hot_news_ad_config_key against hot_news_ad_config, so using the other class's constant reads
     * or writes a different entry.
     */
    public static final String HOT_NEWS_AD_CONFIG_KEY = "hot_news_ad_config_key";
    public static final String ENABLE_GO_HOME_KEY = "enable_go_home_key";
    public static final String HOT_NEWS_ENTRANCE_KEY = "HotNewsEntrance";
    /**
     * NEWS_CATEGORY_KEY, NEWS_PAGE_INDEX_KEY and NEWS_WEB_URL_KEY mirror VIDEO_CATEGORY_KEY,
     * VIDEO_PAGE_INDEX_KEY and VIDEO_WEB_URL_KEY, with news_ in place of video_.
     */
    public static final String NEWS_CATEGORY_KEY = "news_category";
    public static final String NEWS_LABEL_ID_KEY = "news_lable_id";
    public static final String NEWS_PAGE_INDEX_KEY = "news_page_index";
    public static final String NEWS_WEB_URL_KEY = "news_web_url";
    public static final String YOULIKE_KEY = "youlike";
    public static final String TOPICS_KEY = "topics";
}
