/*
 * Declares the app's HTTP endpoints as a Retrofit interface, which Retrofit turns into calls at
 * runtime against the base URL its builder was given. Every method takes a Cache-Control header
 * value first, so each call chooses how cached responses may be used, and Retrofit omits a header
 * or query parameter whose value is null. All other arguments travel as URL query parameters, POST
 * included, so no request carries a body. The two video methods use "/video/index" with a leading
 * slash, which resolves against the host root and drops any path in the base URL. Each method
 * returns a Flowable except the update ready-task call, which returns an Observable.
 */
package com.seldeno.next.api;

import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.ApiSplashReportAdResponse;
import com.seldeno.next.bean.AppDetailData;
import com.seldeno.next.bean.BaseAdResponse;
import com.seldeno.next.bean.BaseResponseInfo;
import com.seldeno.next.bean.ConfigBean;
import com.seldeno.next.bean.EngineListBean;
import com.seldeno.next.bean.HotSearchBean;
import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.bean.OffLineMatchedBean;
import com.seldeno.next.bean.OnLineMatchedBean;
import com.seldeno.next.bean.SplashAdBean;
import com.seldeno.next.bean.UpdateTaskBean;
import com.seldeno.next.bean.WidgetDataBean;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

/**
 * 类描述：网络接口类
 *
 */
public interface ApiService {

    /**
     * 获取动态广告配置信息
     *
     * @param name
     * @return
     */
    @POST("Config/GetADDynamicConfig")
    Flowable<List<AdConfigBean>> requestForAdConfig(
            @Header("Cache-Control") String cacheControl,
            @Query("name") String name);

    /**
     * 版本更新任务接口
     *
     * @param cardInsertSec 卡槽静默时
     * @return
     */
    @POST("Upgrade/GetTask")
    Flowable<UpdateTaskBean> getUpdateTaskWebData(
            @Header("Cache-Control") String cacheControl,
            @Query("cardInsertSec") int cardInsertSec);

    /**
     * 获取最新的搜索引擎列表数据
     *
     * @return
     */
    @GET("NavSite/GetQueryEngineList")
    Flowable<EngineListBean> getLatestEngineData(
            @Header("Cache-Control") String cacheControl);

    /**
     * Fetches the ConfigBean for the switch named by name from Config/GetSwitchAllocation. It
     * sends the same query key as requestForAdConfig but is read as a single object, not a list,
     * so the two response shapes are not interchangeable. Despite the POST verb, name goes in the
     * URL query string. Retrofit URL-encodes it, so a name that contains spaces or an ampersand
     * arrives as one value instead of splitting into extra parameters.
     */
    @POST("Config/GetSwitchAllocation")
    Flowable<ConfigBean> getConfigValue(
            @Header("Cache-Control") String cacheControl,
            @Query("name") String name);

    /**
     * 获取天气和日历等桌面组件的热词数据
     *
     * @return
     */
    @POST("news/GetWidgetHotRecommends")
    Flowable<List<WidgetDataBean>> getWidgetData(
            @Header("Cache-Control") String cacheControl);

    /**
     * 获取APP详情数据
     *
     * @return
     */
    @GET("App/GetDetail")
    Flowable<AppDetailData> getAppDetailInfoData(
            @Header("Cache-Control") String cacheControl,
            @Query("packName") String packName,
            @Query("source") String source,
            @Query("classCode") String classCode,
            @Query("pageNum") String pageNum);


    /**
     * 首页区域活动指定数据获取
     *
     * @param type 活动类型
     * @return
     */
    @POST("Config/GetActivity")
    Flowable<List<WidgetDataBean>> getHomeActiveData(
            @Header("Cache-Control") String cacheControl,
            @Query("Type") String type);

    /**
     * 获取新闻，视频，精选分类列表
     *
     * @return
     */
    @GET("News/GetColList")
    Flowable<NewsChannelBean> getNewsChannel(
            @Header("Cache-Control") String cacheControl);

    /**
     * 获取新闻，视频，精选分类列表接口
     *
     * @return
     */
    @GET("News/GetColListBySex")
    Flowable<NewsChannelBean> getNewsChannelBySex(
            @Header("Cache-Control") String cacheControl,
            @Query("sex") int sex);

    /**
     * 上报新闻，视频频道点击次数
     */
    @GET("Report/ReportSexStatistics")
    Flowable<BaseResponseInfo> sexChannelReport(
            @Header("Cache-Control") String cacheControl,
            @Query("sex") int sex,
            @Query("tags") String tags);

    /**
     * 获取视频频道
     *
     * @return
     */
    @GET("Video/GetColList")
    Flowable<NewsChannelBean> getVideoChannel(
            @Header("Cache-Control") String cacheControl);

    /**
     * 获取视频首页
     *
     * @param ip 用户ip地址
     * @return
     */
    @POST("/video/index")
    Flowable<NewsMixedListBean> getVideoList(
            @Header("Cache-Control") String cacheControl,
            @Query("ip") String ip);

    /**
     * 获取视频tab信息
     *
     * @param category 频道标签
     * @param maxrow   最大条数
     * @param adindex  广告位置
     * @param ip       用户ip地址
     * @return
     */
    @POST("/video/index")
    Flowable<NewsMixedListBean> getVideoTabList(
            @Header("Cache-Control") String cacheControl,
            @Query("category") String category,
            @Query("maxrow") String maxrow,
            @Query("adindex") int adindex,
            @Query("ip") String ip);

    /**
     * 获取内容页closing 热词
     *
     * @return
     */
    @POST("news/GetHotRecommends")
    Flowable<List<HotSearchBean>> getHotSearchData(
            @Header("Cache-Control") String cacheControl);

    /**
     * 获取聚合新闻，视频通过tag标签
     *
     * @param category 频道标签
     * @param maxrow   最大条数
     * @param adindex  广告位置
     * @param ip       用户ip地址
     * @return
     */
    @POST("news/get")
    Flowable<NewsMixedListBean> getMixedNewsList(
            @Header("Cache-Control") String cacheControl,
            @Query("category") String category,
            @Query("maxrow") String maxrow,
            @Query("adindex") int adindex,
            @Query("ip") String ip);

    /**
     * 获取新闻专题
     *
     * @param keyword  专题的id
     * @param pageSize 每批次返回个数
     * @return
     */
    @POST("News/search")
    Flowable<NewsMixedListBean> getNewsTopics(
            @Header("Cache-Control") String cacheControl,
            @Query("keyword") String keyword,
            @Query("pageSize") int pageSize);


    /**
     * 上报用户点击固定内容即专题
     *
     * @param type      操作类型
     * @param content   点击专题的id
     * @param lable     点击的位置，第几个数
     * @param reportSrc 来源
     * @return
     */
    @GET("Report/ReportLable")
    Flowable<BaseResponseInfo> contentClickReport(
            @Header("Cache-Control") String cacheControl,
            @Query("Type") String type,
            @Query("Content") String content,
            @Query("LableID") int lable,
            @Query("ReportSource") String reportSrc);

    /**
     * 请求app报告数据
     *
     * @return
     */
    @GET("Report/ReportApp")
    Flowable<BaseResponseInfo> appReport(
            @Header("Cache-Control") String cacheControl,
            @Query("source") String source,
            @Query("packName") String packName,
            @Query("appName") String appName,
            @Query("classCode") String classCode,
            @Query("md5") String md5,
            @Query("type") int type,
            @Query("extData") String extData);

    /**
     * 请求意见反馈接口
     *
     * @return
     */
    @GET("Report/ReportSuggestion")
    Flowable<BaseResponseInfo> feedbackRequest(
            @Header("Cache-Control") String cacheControl,
            @Query("message") String message,
            @Query("contacts") String contacts);

    /**
     * 上报搜索词的去向
     *
     * @param ip
     * @param type
     * @param keyword
     * @return
     */
    @GET("Report/ReportSearchWord")
    Flowable<BaseResponseInfo> searchWordReport(
            @Header("Cache-Control") String cacheControl,
            @Query("ip") String ip,
            @Query("type") int type,
            @Query("keyWord") String keyword);

    /**
     * 上报源搜索采集的热词
     * @param type       搜索来源标识
     * @param content    搜索词
     * @return
     */
    @POST("Report/ReportHotWarehouse")
    Flowable<BaseResponseInfo> hotWordReport(
            @Header("Cache-Control") String cacheControl,
            @Query("Type") int type,
            @Query("Content") String content);

    /**
     * 上报统计通用接口
     * @param rescode       统计key
     * @return
     */
    @POST("Report/ReportStatistics")
    Flowable<BaseResponseInfo> reportStatistics(
            @Header("Cache-Control") String cacheControl,
            @Query("key") String rescode);

    /**
     * 获取全网搜索热词离线数据
     *
     * @return
     */
    @GET("Search/GetPromptList")
    Flowable<OffLineMatchedBean> getSearchHotOfflineData(
            @Header("Cache-Control") String cacheControl,
            @Query("configJson") String configJson);

    /**
     * 获取全网搜索热词在线数据
     *
     * @return
     */
    @GET("Search/GetLikePromptList")
    Flowable<OnLineMatchedBean> getSearchHotOnlineData(
            @Header("Cache-Control") String cacheControl,
            @Query("keyWord") String keyWord);

    /**
     * 更新任务后上传详情
     *
     * @param taskID     任务ID
     * @param oldVersion 原版本号
     * @param toVersion  新的版本号
     * @param isSuccess  是否成功 1与0
     * @return
     */
    @GET("Report/ReportUpgrade")
    Flowable<BaseResponseInfo> updateReport(
            @Header("Cache-Control") String cacheControl,
            @Query("taskID") int taskID,
            @Query("oldVersion") String oldVersion,
            @Query("toVersion") String toVersion,
            @Query("isSuccess") int isSuccess,
            @Query("retryTimes") int retryTimes,
            @Query("takeSeconds") int takeSeconds);

    /**
     * 上报更新任务的准备状态
     *
     * @param taskID
     * @param retryTimes
     * @return
     */
    @POST("Upgrade/ReadyTask")
    Observable<UpdateTaskBean> getUpdateReadyTaskTaskWebData(
            @Header("Cache-Control") String cacheControl,
            @Query("taskID") int taskID,
            @Query("retryTimes") int retryTimes);

    /************************************自媒体平台相关********************************************************/
    /**
     * @param ip
     * @param callbackExtra
     * @param ua
     * @param type
     * @return
     */
    @POST("news/report")
    Flowable<BaseResponseInfo> newsPageReport(
            @Header("Cache-Control") String cacheControl,
            @Query("ip") String ip,
            @Query("callbackExtra")  String callbackExtra,
            @Query("ua") String ua,
            @Query("type") int type);


    /****************************************广告流程*********************************************************/
    @GET("Flow/AdvertFlowReport")
    Flowable<BaseResponseInfo> adRequestShowClickReport(
            @Header("Cache-Control") String cacheControl,
            @Query("Type") int type,
            @Query("ActionType") int actionType,
            @Query("Number") int number,
            @Query("Content") String content,
            @Query("ReportSource") String reportSource);

    /**
     * This method takes the same arguments as adRequestShowClickReport and differs only in its
     * path. The three int arguments sit next to each other, so passing them in the wrong order still
     * compiles and sends each value under the wrong key. Callers must follow the order Type,
     * ActionType, Number.
     */
    @GET("Flow/NewsFlowReport")
    Flowable<BaseResponseInfo> newsRequestShowClickReport(
            @Header("Cache-Control") String cacheControl,
            @Query("Type") int type,
            @Query("ActionType") int actionType,
            @Query("Number") int number,
            @Query("Content") String content,
            @Query("ReportSource") String reportSource);

    /**********************************闪屏广告广告**************************************************************/
    //type,clientIp,ua,signature,timestamp,nonce,inner，imgWidth,imgHeight,androidId,macAddress,network,screenwidth,screenheight,model,osversion,adtype,operator,screen
    @POST("AdApi/AdInfo")
    Flowable<SplashAdBean> getSplashAdData(
            @Header("Cache-Control") String cacheControl,
            @Query("type") String type,
            @Query("clientIp") String clientIp,
            @Query("ua") String ua,
            @Query("signature") String signature,
            @Query("timestamp") String timestamp,
            @Query("nonce") String nonce,
            @Query("inner") String inner,
            @Query("version") String version,
            @Query("imgWidth") int imgWidth,
            @Query("imgHeight") int imgHeight,
            @Query("androidId") String androidId,
            @Query("macAddress") String macAddress,
            @Query("network") String network,
            @Query("screenwidth") int screenwidth,
            @Query("screenheight") int screenheight,
            @Query("model") String model,
            @Query("osversion") String osversion,
            @Query("adtype") int adtype,
            @Query("operator") String operator,
            @Query("screen") String screen,
            @Query("iccid") String iccid);

    //type,clientIp,ua,signature,timestamp,nonce,inner，imgWidth,imgHeight,androidId,macAddress,network,screenwidth,screenheight,model,osversion,adtype,operator,screen
    @POST("adapi/report")
    Flowable<ApiSplashReportAdResponse> reportSplashAdData(
            @Header("Cache-Control") String cacheControl,
            @Query("type") String type,
            @Query("clientIp") String clientIp,
            @Query("ua") String ua,
            @Query("signature") String signature,
            @Query("timestamp") String timestamp,
            @Query("nonce") String nonce,
            @Query("inner") String inner,
            @Query("version") String version,
            @Query("reportType") String reportType,
            @Query("imgWidth") int imgWidth,
            @Query("imgHeight") int imgHeight,
            @Query("androidId") String androidId,
            @Query("macAddress") String macAddress,
            @Query("network") String network,
            @Query("screenwidth") int screenwidth,
            @Query("screenheight") int screenheight,
            @Query("model") String model,
            @Query("osversion") String osversion,
            @Query("adtype") int adtype,
            @Query("operator") String operator,
            @Query("screen") String screen,
            @Query("iccid") String iccid,
            @Query("callbackExtra") String callbackExtra);

    /**
     * Reports a click on a home-page activity entry. The Java parameter names differ from the wire
     * keys: operation is sent as Type, versionCode as Code and ReportType as ReportType, so
     * callers must pass values by position. Type and ReportType are both int, so swapping them
     * still compiles but sends each value under the other key. For example,
     * homeActiveClickReport(cc, 1, "12", 2) requests
     * Report/ReportActivity?Type=1&Code=12&ReportType=2. getHomeActiveData also uses a Type key,
     * but sends it as a String.
     */
    @GET("Report/ReportActivity")
    Flowable<BaseResponseInfo> homeActiveClickReport(
            @Header("Cache-Control") String cacheControl,
            @Query("Type") int operation,
            @Query("Code") String versionCode,
            @Query("ReportType") int ReportType);

    //操作类型，广告平台，广告位ID，广告ID
    //1,2,3,4
    @POST("Stat/AdverLog")
    Flowable<BaseAdResponse> reportAdvertStatistics(
            @Header("Cache-Control") String cacheControl,
            @Query("PlaceID") int placeId,
            @Query("PositionID") String positionId,
            @Query("SourceID") int sourceId,
            @Query("AdverID") String adverId,
            @Query("Type") int type);

    //来源包名，目的包名，目的应用名，目的版本名，目的版本号，类型，网络类型，卡槽静默时间，设备id，机型，ROM版本
    /**
     * 第三方应用启动反馈自身
     * @param SelfPackName              //来源包名
     * @param ThirdPackName             //目的包名
     * @param ThirdApkName              //目的应用名
     * @param ThirdVerName              //目的版本名
     * @param ThirdVerCode              //目的版本号
     * @param Type                      //类型
     * @param NetType                   //网络类型
     * @param InsertCardSpan            //卡槽静默时间
     * @param AndroidId                 //设备id
     * @param Model                     //机型
     * @param SystemVer                 //ROM版本
     */
    @POST("Stat/StartOtherAppLog")
    Flowable<BaseAdResponse> reportThirdAppToSelfBack(
            @Header("Cache-Control") String cacheControl,
            @Query("SelfPackName") String SelfPackName,
            @Query("ThirdPackName") String ThirdPackName,
            @Query("ThirdApkName") String ThirdApkName,
            @Query("ThirdVerName") String ThirdVerName,
            @Query("ThirdVerCode") String ThirdVerCode,
            @Query("Type") String Type,
            @Query("NetType") String NetType,
            @Query("InsertCardSpan") String InsertCardSpan,
            @Query("AndroidId") String AndroidId,
            @Query("Model") String Model,
            @Query("SystemVer") String SystemVer);
}
