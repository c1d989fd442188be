/*
 * Holds the analytics event ids as public string constants and forwards them to
 * MobclickAgent.onEvent through three static onEvent overloads. A caller passes one of these
 * constants. The one-argument overload supplies the context from ContextUtils, and the boolean
 * overload checks the network before delegating to that same one-argument path. The class keeps no
 * state of its own, so its methods can be called in any order and from anywhere, and each call
 * reports either exactly one event or none.
 */
package com.seldeno.next.util;

import android.content.Context;

import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.umeng.analytics.MobclickAgent;

/**
 * Each constant's value is the event id handed unchanged to MobclickAgent.onEvent. Renaming a
 * field leaves reported data under the same id, but editing a string starts counting under a new
 * id and splits the history. Every value begins with the prefix hotnews_, and callers never add it
 * themselves, so a new constant should include the prefix in its literal.
 */
public class EventTracker {
    /**
     * 新闻频道切换tab点击量
     */
    public static final String newsChannelTabRefreshClick = "hotnews_news_channel_tab_refresh_click";
    /**
     * 网页广告展示量
     */
    public static final String webviewAdShowTimes = "hotnews_webview_ad_show_times";
    /**
     * 新闻推荐频道点击量
     */
    public static final String newsEnterRecommendChannel = "hotnews_news_enter_recommend_channel";
    /**
     * 新闻加载更多次数
     */
    public static final String newsAddMoreTimes = "hotnews_news_add_more_times";
    /**
     * 展开历史
     */
    public static final String expandHistory = "hotnews_expand_history";
    /**
     * 新闻详情页的返回按钮点击量
     */
    public static final String newsDetailBackClick = "hotnews_news_detail_back_click";
    /**
     * 新闻详情页的刷新按钮点击量
     */
    public static final String newsDetailRefreshClick = "hotnews_news_detail_refresh_click";

    /**
     * 第一次自动刷新
     */
    public static final String firstAutoRefresh = "hotnews_first_auto_refresh";

    /**
     * 新闻列表频道列表向上拉进入推荐频道
     */
    public static final String newsRecommendUpScroll = "hotnews_news_recommend_up_scroll";
    /**
     * 新闻列表频道列表左右滑动次数
     */
    public static final String newsChannelScroll = "hotnews_news_channel_scroll";

    /**
     * newsRecommendPos1Click through newsRecommendPos4Click are four separate ids, one per
     * recommended slot. Nothing here maps a position number to an id, so the caller must choose
     * the constant itself; for example, a click on the second slot reports
     * hotnews_news_recommend_pos_2_click. A fifth slot has no constant and would need a new one.
     */
    public static final String newsRecommendPos1Click = "hotnews_news_recommend_pos_1_click";

    public static final String newsRecommendPos2Click = "hotnews_news_recommend_pos_2_click";

    public static final String newsRecommendPos3Click = "hotnews_news_recommend_pos_3_click";

    public static final String newsRecommendPos4Click = "hotnews_news_recommend_pos_4_click";

    /**
     * hotPos1Click through hotPos8Click cover slots numbered 1 to 8 in the same
     * one-constant-per-slot style. Any slot outside that range has no id to report.
     */
    public static final String hotPos1Click = "hotnews_hot_pos_1_click";

    public static final String hotPos2Click = "hotnews_hot_pos_2_click";

    public static final String hotPos3Click = "hotnews_hot_pos_3_click";

    public static final String hotPos4Click = "hotnews_hot_pos_4_click";

    public static final String hotPos5Click = "hotnews_hot_pos_5_click";

    public static final String hotPos6Click = "hotnews_hot_pos_6_click";

    public static final String hotPos7Click = "hotnews_hot_pos_7_click";

    public static final String hotPos8Click = "hotnews_hot_pos_8_click";

    /**
     * 我的界面含有的用户协议栏目点击
     */
    public static final String mineUserAgreementClick = "hotnews_mine_user_agreement_click";
    /**
     * 我的界面含有的收藏栏目点击
     */
    public static final String mineCollectionClick = "hotnews_mine_collection_click";
    /**
     * 我的界面含有的历史栏目点击
     */
    public static final String mineHistoryClick = "hotnews_mine_history_click";
    /**
     * 我的界面含有的日夜间模式切换点击
     */
    public static final String mineDayNightClick = "hotnews_mine_day_night_click";
    /**
     * 搜索首页含有的搜索框点击
     */
    public static final String searchIndexSearchBoxClick = "hotnews_search_index_search_box_click";
    /**
     * 推送消息json解析失败
     */
    public static final String pushJsonParesFail = "hotnews_push_json_pares_fail";

    /**
     * 视频广告关闭
     */
    public static final String adBannerCloseVideo = "hotnews_ad_banner_close_video";
    /**
     * 新闻广告关闭
     */
    public static final String adBannerCloseNews = "hotnews_ad_banner_close_news";
    /**
     * 百度广告请求次数（包括弹窗＆详情页）
     */
    public static final String adBaiduRequest = "hotnews_ad_baidu_request";
    /**
     * 无网状态下百度广告请求次数（包括弹窗＆详情页）
     */
    public static final String adBaiduRequestForNonet = "hotnews_ad_baidu_request_for_nonet";
    /**
     * 百度广告加载成功接口(包括弹窗+详情页)
     */
    public static final String adBaiduRequestSuccess = "hotnews_ad_baidu_request_success";
    /**
     * 百度新闻列表广告加载成功+有广告页面加载广告(平台通用；not close baidu ad)
     */
    public static final String adBaiduRequestSuccessNormal = "hotnews_ad_baidu_request_success_normal";
    /**
     * 百度广告加载失败接口(包括弹窗+详情页)
     */
    public static final String adBaiduRequestFail = "hotnews_ad_baidu_request_fail";
    /**
     * 百度新闻列表广告加载失败(平台通用)
     */
    public static final String adBaiduRequestFailNormal = "hotnews_ad_baidu_request_fail_normal";
    /**
     * 百度广告加载成功未获取到广告接口(包括弹窗+详情页)
     */
    public static final String adBaiduRequestSuccessNoAd = "hotnews_ad_baidu_request_success_no_ad";
    /**
     * 百度新闻列表广告加载成功未获取到广告(平台通用)
     */
    public static final String adBaiduRequestSuccessNoAdNormal = "hotnews_ad_baidu_request_success_no_ad_normal";
    /**
     * 百度广告请求次数(针对源请求)
     */
    public static final String adBaiduRequestNumber = "hotnews_ad_baidu_request_number";
    /**
     * 百度详情广告请求次数(包括弹窗+详情页)
     */
    public static final String adBaiduDetailRequest = "hotnews_ad_baidu_detail_request";
    /**
     * 百度详情广告请求成功
     */
    public static final String adBaiduDetailRequestSuccess = "hotnews_ad_baidu_detail_request_success";
    /**
     * 百度详情广告加载失败接口(包括弹窗+详情页)
     */
    public static final String adBaiduDetailRequestFail = "hotnews_ad_baidu_detail_request_fail";
    /**
     * 百度详情广告请求次数(针对源请求)
     */
    public static final String adBaiduDetailRequestNumber = "hotnews_ad_baidu_detail_request_number";
    /**
     * 广点通广告加载次数（包括弹窗＆详情页）
     */
    public static final String adGdtRequest = "hotnews_ad_gdt_request";
    /**
     * 无网状态下广点通广告请求次数（包括弹窗＆详情页）
     */
    public static final String adGdtRequestForNonet = "hotnews_ad_gdt_request_for_nonet";
    /**
     * 广点通广告请求成功（包括弹窗＆详情页）
     */
    public static final String adGdtRequestSuccess = "hotnews_ad_gdt_request_success";
    /**
     * 广点通广告请求失败（包括弹窗＆详情页）
     */
    public static final String adGdtRequestFail = "hotnews_ad_gdt_request_fail";
    /**
     * 广点通广告请求成功未获取到广告（包括弹窗＆详情页）
     */
    public static final String adGdtRequestSuccessNoAd = "hotnews_ad_gdt_request_success_no_ad";
    /**
     * 广点通广告请求次数（针对中间层）
     */
    public static final String adGdtRequestNumber = "hotnews_ad_gdt_request_number";
    /**
     * 广点通详情广告请求次数（包括弹窗＆详情页）
     */
    public static final String adGdtDetailRequest = "hotnews_ad_gdt_detail_request";
    /**
     * 广点通详情广告请求成功接口（包括弹窗＆详情页）
     */
    public static final String adGdtDetailRequestSuccess = "hotnews_ad_gdt_detail_request_success";
    /**
     * 广点通详情广告请求失败（包括弹窗＆详情页）
     */
    public static final String adGdtDetailRequestFail = "hotnews_ad_gdt_detail_request_fail";
    /**
     * 广点通详情广告请求次数（针对中间层）
     */
    public static final String adGdtDetailRequestNumber = "hotnews_ad_gdt_detail_request_number";

    /**
     * These differ from the hotPos family above: their strings start hotnews_hot_news_pos_ rather
     * than hotnews_hot_pos_. The two families are therefore counted as unrelated events even
     * though the field names look alike.
     */
    public static final String hotNewsPos1Click = "hotnews_hot_news_pos_1_click";
    public static final String hotNewsPos2Click = "hotnews_hot_news_pos_2_click";
    public static final String hotNewsPos3Click = "hotnews_hot_news_pos_3_click";
    public static final String hotNewsPos4Click = "hotnews_hot_news_pos_4_click";

    /**
     * Only two numbered topic slots exist, plus a separate id for the web entrance. That entrance
     * is counted apart from the numbered positions.
     */
    public static final String topicsNewsPos1Click = "hotnews_topics_news_pos_1_click";
    public static final String topicsNewsPos2Click = "hotnews_topics_news_pos_2_click";
    public static final String topicsNewsWebEntranceClick = "hotnews_topics_news_web_entrance_click";

    /**
     * A press of the search button is counted on its own, separately from the four per-target
     * search clicks that follow.
     */
    public static final String searchBtnClick = "hotnews_search_btn_click";

    /**
     * The four search targets (news, web, local, net) each have their own id. A single search
     * action therefore reports only the constant for the target the caller picks.
     */
    public static final String searchNewsClick = "hotnews_search_news_click";
    public static final String searchWebClick = "hotnews_search_web_click";
    public static final String searchLocalClick = "hotnews_search_local_click";
    public static final String searchNetClick = "hotnews_search_net_click";

    /**
     * Join and close on the home activity are separate ids. Comparing their counts requires
     * reading both events.
     */
    public static final String homeActiveJoinClick = "hotnews_home_active_join_click";
    public static final String homeActiveCloseClick = "hotnews_home_active_close_click";

    /**
     * The refresh and more actions on the hot-news block are separate events from the numbered
     * hotNewsPos clicks above.
     */
    public static final String hotNewsRefreshClick = "hotnews_hot_news_refresh_click";
    public static final String hotNewsMoreClick = "hotnews_hot_news_more_click";

    public static final String searchTotalEnter = "hotnews_search_total_enter";  //全网搜索的页面展示数量
    public static final String searchIconEnter = "hotnews_search_icon_enter";//从图片icon进入的量
    public static final String searchTotalOut = "hotnews_search_total_out";  //全部页面安装软件的数量
    public static final String searchReturnOut = "hotnews_search_return_out"; //安装完软件后点击再来一局的数量

    //自定义推送
    public static final String customPushClick = "hotnews_custom_push_click";
    /**
     * Closing the custom push by button and by drag are separate ids, so the two ways of
     * dismissing it are counted apart rather than summed into one close event.
     */
    public static final String customPushCloseClick = "hotnews_custom_push_close_click";
    public static final String customPushDragClose = "hotnews_custom_push_drag_close";

    //桌面tab
    public static final String ymDesktopShow = "hotnews_ym_desktop_show";

    /**
     * pushReceive, pushJsonParesSuccess and the earlier pushJsonParesFail report the receive step
     * and both parse outcomes. Each string is sent exactly as spelled, so a corrected spelling
     * would become a different event.
     */
    public static final String pushReceive = "hotnews_push_recive";

    public static final String pushJsonParesSuccess = "hotnews_push_json_pares_success";

    /**
     * 刷新搜索tab
     */
    public static final String searchRefreshTabClick = "hotnews_search_refresh_tab_click";

    /**
     * 百度SDK认为广告可用
     */
    public static final String baiduAdAvailable = "hotnews_baidu_ad_available";
    /**
     * getNewsAd()超时上报
     */
    public static final String baiduAdGetNewAdCheckCacheTimeout = "hotnews_baidu_ad_get_new_ad_check_cache_timeout";
    /**
     * 百度广告为空并且getExternalAd()没有返回广告，返回null
     */
    public static final String baiduNoAdReturnNull = "hotnews_baidu_no_ad_return_null";


    /**
     * 详情页的分享按钮点击量
     */
    public static final String newsDetailShareButtonClick = "hotnews_news_detail_share_button_click";

    /**
     * 详情页的收藏点击量
     */
    public static final String newsDetailCollectButtonClick = "hotnews_news_detail_collect_button_click";

    /**
     * 详情页取消收藏点击量
     */
    public static final String newsDetailCancelCollectButtonClick = "hotnews_news_detail_cancel_collect_button_click";

    /**
     * 微信按钮点击量
     */
    public static final String shareWeixinClick = "hotnews_share_weixin_click";

    /**
     * 微信朋友圈按钮点击量
     */
    public static final String shareWeixinCircleClick = "hotnews_share_weixin_circle_click";

    /**
     * QQ按钮点击量
     */
    public static final String shareQqClick = "hotnews_share_qq_click";

    /**
     * QQ空间按钮点击量
     */
    public static final String shareQzoneClick = "hotnews_share_qzone_click";

    /**
     * （userUseTimeoutAdtime,restarGapTimeoutAdtime,newsDetailClip）新增打点：
     *
     * A.新闻广告停留时长、广告停留时长差
     * B.视频广告停留时长、广告停留时长差
     * C.视频广告和新闻广告露出停留时长占用户非热启动时长的比（用户使用时长有超时要上报，上报的时长为超时时间）
     * D.点击关闭广告后的热启动时间差+重复点关闭广告的跳转次数、时间、触发的渠道
     * E.热启动广告时间差为0的用户数
     * F.详情页点击广告次数
     * G.详情页除新闻推荐之外的所有链接次数
     */
    public static final String userUseTimeoutAdtime = "hotnews_user_use_timeout_adtime";

    /**
     * restarGapTimeoutAdtime and newsDetailClip belong to the group described in the comment on
     * userUseTimeoutAdtime. They carry no comment of their own.
     */
    public static final String restarGapTimeoutAdtime = "hotnews_restar_gap_timeout_adtime";

    public static final String newsDetailClip = "hotnews_news_detail_clip";

    /**
     * These four ids cover the edit flow of the collection/history list: entering edit mode,
     * cancelling it, one-key delete and deleting a chosen subset.
     */
    public static final String collectHistoryEditClick = "hotnews_collect_history_edit_click";

    public static final String collectHistoryCancelEditClick = "hotnews_collect_history_cancel_edit_click";

    public static final String collectHistoryOneKeyDelete = "hotnews_collect_history_one_key_delete";

    public static final String collectHistoryChooseDelete = "hotnews_collect_history_choose_delete";

    /**
     * showInScreen through videoAdClickInScreen form four show/click pairs: plain items, video
     * items, ad items and video ad items. Each pair keeps its impression and click as separate
     * ids.
     */
    public static final String showInScreen = "hotnews_show_in_screen";

    public static final String clickInScreen = "hotnews_click_in_screen";

    public static final String videoShowInScreen = "hotnews_video_show_in_screen";

    public static final String videoClickInScreen = "hotnews_video_click_in_screen";

    public static final String adShowInScreen = "hotnews_ad_show_in_screen";

    public static final String adClickInScreen = "hotnews_ad_click_in_screen";

    public static final String videoAdShowInScreen = "hotnews_video_ad_show_in_screen";

    public static final String videoAdClickInScreen = "hotnews_video_ad_click_in_screen";

    /**
     * adAllBaiduAdShow is one aggregate id. The per-source display-success ids below split list
     * and detail placements by source.
     */
    public static final String adAllBaiduAdShow = "hotnews_ad_all_baidu_ad_show";

    /**
     * List display success has one id per source (Baidu, Gdt, News, Shyz). Detail display success
     * below has only Baidu and Gdt.
     */
    public static final String adBaiduListDisplaySuccess = "hotnews_ad_baidu_list_display_success";

    public static final String adGdtListDisplaySuccess = "hotnews_ad_gdt_list_display_success";

    public static final String adNewsListDisplaySuccess = "hotnews_ad_news_list_display_success";

    public static final String adShyzListDisplaySuccess = "hotnews_ad_shyz_list_display_success";

    public static final String adBaiduDetailDisplaySuccess = "hotnews_ad_baidu_detail_display_success";

    public static final String adGdtDetailDisplaySuccess = "hotnews_ad_gdt_detail_display_success";

    /**
     * The news and video variants of the first back-press refresh are separate ids, so the tab the
     * user is on decides which one the caller reports.
     */
    public static final String pressFirstBackRefreshNews = "hotnews_press_first_back_refresh_news";

    public static final String pressFirstBackRefreshVideo = "hotnews_press_first_back_refresh_video";

    /**
     * These video ids mirror the news ids newsChannelTabRefreshClick, newsChannelScroll,
     * newsAddMoreTimes and firstAutoRefresh. They use a video_ infix, so news and video counts
     * never mix.
     */
    public static final String videoChannelTabRefreshClick = "hotnews_video_channel_tab_refresh_click";

    public static final String videoChannelScroll = "hotnews_video_channel_scroll";

    public static final String videoAddMoreTimes = "hotnews_video_add_more_times";

    public static final String videoChannelManagerClick = "hotnews_video_channel_manager_click";

    public static final String videoFirstAutoRefresh = "hotnews_video_first_auto_refresh";

    public static final String adTimeoutNotify = "hotnews_ad_timeout_notify";

    /**
     * Channel fetch failures for news and video are separate events.
     */
    public static final String channelGetFail = "hotnews_channel_get_fail";

    public static final String videoChannelGetFail = "hotnews_video_channel_get_fail";

    public static final String firstBaiduNoAd = "hotnews_first_baidu_no_ad";

    public static final String firstGdtNoAd = "hotnews_first_gdt_no_ad";

    /**
     * newsListGetAdFail and the later newsListGetadFail hold different strings, get_ad versus
     * getad. They are two distinct counters, and the video pair is split the same way.
     */
    public static final String newsListGetAdFail = "hotnews_news_list_get_ad_fail";

    public static final String videoListGetAdFail = "hotnews_video_list_get_ad_fail";

    /**
     * The ids for returning last data and for cache timeout describe ad fallbacks in separate
     * events per source. A single fallback path may report more than one of them.
     */
    public static final String adBaiduReturnLastData = "hotnews_ad_baidu_return_last_data";

    public static final String adGdtCacheTimeOut = "hotnews_ad_gdt_cache_time_out";

    public static final String adGdtReserveOutNoNewad = "hotnews_ad_gdt_reserve_out_no_newad";

    public static final String adGdtReturnLastData = "hotnews_ad_gdt_return_last_data";

    public static final String newsDetailToOtherUrl = "hotnews_news_detail_to_other_url";

    /**
     * baiduAdUnavailable is the counterpart of baiduAdAvailable. Each check reports one or the
     * other only if the caller chooses accordingly, since nothing here ties them together.
     */
    public static final String baiduAdUnavailable = "hotnews_baidu_ad_unavailable";

    public static final String searchManagerTabClick = "hotnews_search_manager_tab_click";

    public static final String baiduAdRepeatCount = "hotnews_baidu_ad_repeat_count";

    /**
     * This get_ad/getad pair is distinct from the one at newsListGetAdFail. Callers must use the
     * same constant consistently, or counts spread over both ids.
     */
    public static final String newsListGetadFail = "hotnews_news_list_getad_fail";

    public static final String videoListGetadFail = "hotnews_video_list_getad_fail";

    public static final String newsOpenCount = "hotnews_news_open_count";

    public static final String firstOpenNoAtYouLike = "hotnews_first_open_no_at_you_like";

    /**
     * Detail-page ad clicks are split by source, matching the detail display-success ids above.
     */
    public static final String adBaiduDetailClick = "hotnews_ad_baidu_detail_click";

    public static final String adGdtDetailClick = "hotnews_ad_gdt_detail_click";

    /**
     * Opens without network have their own id. Reporting it through the boolean onEvent overload
     * with hasNet true would never record it offline, so it belongs with the unconditional
     * overloads.
     */
    public static final String noNetOpenCount = "hotnews_no_net_open_count";

    /* 搜索 */
    public static final String searchDownloadManagerClick = "hotnews_search_download_manager_click";

    public static final String searchNewsChannelSlide = "hotnews_search_news_channel_slide";

    public static final String searchNewsChannelManagerClick = "hotnews_search_news_channel_manager_click";

    public static final String searchIndexBottomBackClick = "hotnews_search_index_bottom_back_click";

    public static final String searchDesktopWidgetBoxClick = "hotnews_search_desktop_widget_box_click";

    /**
     * Clearing history has three steps, each with its own id: opening the clear prompt, cancelling
     * it and confirming it. A confirmed clear is therefore seen as the open plus the affirm
     * events.
     */
    public static final String searchCleanHistoryClick = "hotnews_search_clean_history_click";

    public static final String searchCleanHistoryCancelClick = "hotnews_search_clean_history_cancel_click";

    public static final String searchCleanHistoryAffirmClick = "hotnews_search_clean_history_affirm_click";

    public static final String searchHistoryRecordClick = "hotnews_search__history_record_click";

    public static final String searchLightPressFirstClick = "hotnews_search_light_press_first_click";

    public static final String searchLongPressDeleteHistoryClick = "hotnews_search_long_press_delete_history_click";

    public static final String searchAboutClick = "hotnews_search_about_click";

    public static final String searchFeedbackClick = "hotnews_search_feedback_click";

    public static final String searchUpgradeClick = "hotnews_search_upgrade_click";

    public static final String searchSettingClick = "hotnews_search_setting_click";

    public static final String searchHomeVideoClick = "hotnews_search_home_video_click";

    public static final String searchHomeNewsClick = "hotnews_search_home_news_click";

    /* 新闻 视频 刷新点击以及提示点击 */
    public static final String newsIconRefreshClick = "hotnews_news_icon_refresh_click";

    public static final String newsPageRefreshClick = "hotnews_news_page_refresh_click";

    public static final String videoIconRefreshClick = "hotnews_video_icon_refresh_click";

    public static final String videoPageRefreshClick = "hotnews_video_page_refresh_click";

    public static final String newsPageRefreshTipsClick = "hotnews_news_page_refresh_tips_click";

    public static final String videoPageRefreshTipsClick = "hotnews_video_page_refresh_tips_click";

    /**
     * 打点接口
     *
     * @param context 上下文
     * @param event_id 事件id
     */
    public static void onEvent(Context context, String event_id) {

        // Both arguments pass straight through with no filtering, so every call here reports one
        // event.
        MobclickAgent.onEvent(context, event_id);
    }

    /**
     * 打点接口
     *
     * @param event_id 事件id
     */
    public static void onEvent(String event_id) {

        // Takes the context from ContextUtils, so callers without a Context can report. There is
        // no network check on this path.
        onEvent(ContextUtils.getContext(), event_id);
    }

    /**
     * hasNet为true且当前有网络时才做打点
     *
     * @param event_id 事件id
     * @param hasNet   是否要求有网络时打点
     */
    public static void onEvent(String event_id, boolean hasNet) {
        // Because && short-circuits, a false hasNet skips the network query, and the whole
        // condition then fails. Traced: onEvent(id, true) while offline reports nothing;
        // onEvent(id, true) while online reports once; onEvent(id, false) reports nothing in
        // either state. A caller wanting unconditional reporting must use onEvent(String) instead.
        if (hasNet && NetWorkUtils.hasNetwork(ContextUtils.getContext())) {
            // Goes through the one-argument overload, so this path takes its context from
            // ContextUtils exactly as that overload does.
            onEvent(event_id);
        }
    }
}
