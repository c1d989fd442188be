/*
 * Declares the home API endpoints as a Retrofit interface whose proxy Api builds for the chosen
 * host. Paths are relative to that host's base URL, and every method takes a Cache-Control header
 * first, which the cache interceptor in Api copies onto the response. Arguments go only into the
 * query string, even for POST methods, and the client then adds the common parameters plus _tid
 * and _sign. Results come back as RxJava 2 Flowable streams, except the ready-task call, which
 * uses Observable.
 */
package com.seldeno.next.app.home.api;

import com.seldeno.next.bean.AppDetailData;
import com.seldeno.next.bean.BaseResponseInfo;
import com.seldeno.next.app.home.bean.CommonWebsiteBean;
import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.bean.OffLineMatchedBean;
import com.seldeno.next.bean.OnLineMatchedBean;
import com.seldeno.next.app.home.bean.SearchNewsBean;
import com.seldeno.next.bean.UpdateTaskBean;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ApiService {
    //get home  news channel
    @POST("News/GetColList")
    Flowable<NewsChannelBean> getNewsChannel(@Header("Cache-Control") String cacheControl);

    @POST("News/GetList")
    Flowable<SearchNewsBean> getNewsList(@Header("Cache-Control") String cacheControl,
                                         @Query("pageNum") String pageNum,
                                         @Query("pageSize") String pageSize,
                                         @Query("name") String newsType);

    //get common website list
    @POST("NavSite/GetList")
    Flowable<CommonWebsiteBean> getCommonWebData(@Header("Cache-Control") String cacheControl);

    /**
     * Fetches one app's details by package name, with source, classCode and pageNum passed through
     * as query strings.
     */
    @POST("App/GetDetail")
    Flowable<AppDetailData> getAppDetailInfoData(@Header("Cache-Control") String cacheControl,
                                                 @Query("packName") String packName,
                                                 @Query("source") String source,
                                                 @Query("classCode") String classCode,
                                                 @Query("pageNum") String pageNum);

    /**
     * 更新接口请求
     * 获取下载任务接口
     * 上报任务接口
     */
    @POST("Upgrade/ReadyTask")
    Observable<UpdateTaskBean> getUpdateReadyTaskTaskWebData(@Header("Cache-Control") String cacheControl,
                                                             @Query("taskID") int taskID,
                                                             @Query("retryTimes") int retryTimes);

    /**
     * cardInsertSec is sent as a decimal int query parameter; the response is the same
     * UpdateTaskBean shape as ReadyTask.
     */
    @POST("Upgrade/GetTask")
    Flowable<UpdateTaskBean> getUpdateTaskWebData(@Header("Cache-Control") String cacheControl, @Query("cardInsertSec") int cardInsertSec);

    /**
     * Despite sharing the Upgrade flow, this report uses GET; isSuccess is passed as an int, not a
     * boolean.
     */
    @GET("Report/ReportUpgrade")
    Flowable<BaseResponseInfo> updateReport(@Header("Cache-Control") String cacheControl,
                                            @Query("taskID") int taskID,
                                            @Query("oldVersion") String oldVersion,
                                            @Query("toVersion") String toVersion,
                                            @Query("isSuccess") int isSuccess,
                                            @Query("retryTimes") int retryTimes,
                                            @Query("takeSeconds") int takeSeconds);

    /**
     * Sends the searched keyword together with an ip string supplied by the caller.
     */
    @GET("Report/ReportSearchWord")
    Flowable<BaseResponseInfo> searchWordReport(@Header("Cache-Control") String cacheControl,
                                                @Query("ip") String ip, @Query("keyWord") String keyWord);

    /**
     * configJson travels as a URL-encoded query parameter, not as a request body.
     */
    @POST("Search/GetPromptList")
    Flowable<OffLineMatchedBean> getSearchHotOfflineData(@Header("Cache-Control") String cacheControl,
                                                         @Query("configJson") String configJson);

    /**
     * Looks up suggestions matching the typed keyWord.
     */
    @POST("Search/GetLikePromptList")
    Flowable<OnLineMatchedBean> getSearchHotOnlineData(@Header("Cache-Control") String cacheControl,
                                                       @Query("keyWord") String keyWord);

    /**
     * Query names here are capitalised (Type, Content, LableID) and must match the server's
     * spelling exactly.
     */
    @GET("Report/ReportLable")
    Flowable<BaseResponseInfo> contentClickReport(@Header("Cache-Control") String cacheControl,@Query("Type") String type, @Query("Content") String content, @Query("LableID") int lableID);

    /**
     * type is an int code; the REPORT_* values in ApiConstants are int codes of this kind.
     */
    @GET("Report/ReportApp")
    Flowable<BaseResponseInfo> appReport(@Header("Cache-Control") String cacheControl,
                                         @Query("source") String source,
                                         @Query("packName") String packName,
                                         @Query("appName") String appName,
                                         @Query("classCode") String classCode,
                                         @Query("type") int type,
                                         @Query("extData") String extData);
}
