/*
 * Sends statistics to backend services without waiting on the outcome: news page views, content
 * and website clicks, search and hot-word use, plain keys, ad and splash-ad events,
 * request/show/click counts, and opens of downloaded apps. Most methods follow one pattern. They
 * pick a host through Api.getDefault and call the matching endpoint with Api.CACHE_CONTROL_AGE.
 * They then compose RxSchedulers.io_main and subscribe with an RxSubscriber built on the
 * application context and a false flag. None return a value, so callers never learn whether a
 * report arrived. reportOpen instead first looks up the app's download record.
 */
package com.seldeno.next.util;

import android.text.TextUtils;

import com.seldeno.next.api.Api;
import com.seldeno.next.api.HostType;
import com.seldeno.next.bean.ApiSplashReportAdResponse;
import com.seldeno.next.bean.BaseAdResponse;
import com.seldeno.next.bean.BaseResponseInfo;
import com.seldeno.next.bean.SearchLocalAppBean;
import com.seldeno.next.bean.SplashApiParamData;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.IpUtils;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.download.DownloadReporter;
import com.seldeno.next.download.RxDownloadProvider;
import com.seldeno.next.rxdownload.entity.DownloadRecord;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

public class ReportUtils {
    public static final int TYPE_ONE = 1;
    public static final int TYPE_TWO = 2;

    /**
     * 上报内容页 URL
     */
    public static void newsPageReport(String url, final int type) {
        // Sends the device IP from IpUtils and a fixed user-agent string along with the URL; this
        // RELEASE_HOST is shared with the click, search, hot-word and key reports.
        Api.getDefault(HostType.RELEASE_HOST)
                .newsPageReport( Api.CACHE_CONTROL_AGE, IpUtils.GetHostIp(),url,"TBS/043128 Safari/537.36",type)
                .compose(RxSchedulers.<BaseResponseInfo>io_main())
                .subscribeWith(new RxSubscriber<BaseResponseInfo>(ContextUtils.getContext(),false) {
                    @Override
                    protected void _onNext(BaseResponseInfo response) {
                        handleResponse(response);
                    }

                    // Helper declared inside the anonymous subscriber and reached only through
                    // _onNext; the same shape repeats in the reports below.
                    protected void handleResponse(BaseResponseInfo response) {
                        // Status is read from the body, so a delivered response with any status
                        // other than 200 passes with no log.
                        if ((response.getStatus() == 200)) {
                            LogUtils.logi("上报成功 type = " + type);
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        // The error text from RxSubscriber is logged, and nothing is retried.
                        LogUtils.loge(message);
                    }
                });
    }




    /**
     * A website click is sent as a content click with source "local".
     */
    public static void reportWebsiteClick(final String type,final String content,final int labelId ) {
        reportNewsClick(type,content,labelId,"local");
    }

    public static void reportNewsClick(final String type,final String content,final int labelId ,String source) {
        // type, content and labelId are final because the anonymous subscriber reads them for its
        // success log.
        Api.getDefault(HostType.RELEASE_HOST)
                .contentClickReport( Api.CACHE_CONTROL_AGE, type,content,labelId,source)
                .compose(RxSchedulers.<BaseResponseInfo>io_main())
                .subscribeWith(new RxSubscriber<BaseResponseInfo>(ContextUtils.getContext(),false) {
                    @Override
                    protected void _onNext(BaseResponseInfo response) {
                        handleResponse(response);
                    }

                    protected void handleResponse(BaseResponseInfo response) {
                        if ((response.getStatus() == 200)) {
                            LogUtils.logi("上报成功--> Type:" + type+", Content:" + content + ", LableID:" + labelId);
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        LogUtils.loge(message);
                    }
                });
    }

    public static void reportOpen(SearchLocalAppBean localAppBean) {
        // No scheduler is composed here, so lookup and delivery run on whatever threads
        // getDownloadRecordByPackName uses; localAppBean must not be null.
        RxDownloadProvider.getRxDownLoad()
                .getDownloadRecordByPackName(localAppBean.getPackName())
                .subscribe(new Observer<DownloadRecord>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DownloadRecord record) {
                        // A record without a package name sends no open report; the source, name
                        // and class code sent are the record's, not the bean's.
                        if (record != null && !TextUtils.isEmpty(record.getPackName())) {
                            DownloadReporter.getInstance(ContextUtils.getContext())
                                    .openReport(record.getSource(), record.getPackName(), record.getAppName(), record.getClassCode());
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.loge(e.getMessage());
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    public static void searchWordReport(final String keyWord, final int type) {
        // GetHostIp is called again for the request, so the logged IP and the sent IP come from
        // separate lookups.
        LogUtils.logd("searchStr:" + keyWord + ",IP:" + IpUtils.GetHostIp());
        // The endpoint takes the type before the keyword, the reverse of this method's parameter
        // order.
        Api.getDefault(HostType.RELEASE_HOST)
                .searchWordReport(Api.CACHE_CONTROL_AGE, IpUtils.GetHostIp(),type,keyWord)
                .compose(RxSchedulers.<BaseResponseInfo>io_main())
                .subscribe(new RxSubscriber<BaseResponseInfo>(ContextUtils.getContext(),false) {
                    @Override
                    protected void _onNext(BaseResponseInfo response) {
                        handleResponse(response);
                    }

                    protected void handleResponse(BaseResponseInfo response) {
                        if ((response.getStatus() == 200)) {
                            LogUtils.loge("上报成功-->keyWord:" + keyWord);
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        LogUtils.loge(message);

                    }
                });
    }

    public static void hotWordReport(int type,final String content) {
        // type is read by the success log inside the subscriber, which compiles because the
        // parameter is never reassigned.
        Api.getDefault(HostType.RELEASE_HOST)
                .hotWordReport(Api.CACHE_CONTROL_AGE, type,content)
                .compose(RxSchedulers.<BaseResponseInfo>io_main())
                .subscribe(new RxSubscriber<BaseResponseInfo>(ContextUtils.getContext(),false) {
                    @Override
                    protected void _onNext(BaseResponseInfo response) {
                        handleResponse(response);
                    }

                    protected void handleResponse(BaseResponseInfo response) {
                        if ((response.getStatus() == 200)) {
                            LogUtils.loge("上报成功-->content:" + content+" type:"+type);
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        LogUtils.loge(message);

                    }
                });
    }

    /**
     * Reports a single statistics key with nothing else but the cache header.
     */
    public static void reportStatistics(final String key) {
        Api.getDefault(HostType.RELEASE_HOST)
                .reportStatistics(Api.CACHE_CONTROL_AGE, key)
                .compose(RxSchedulers.<BaseResponseInfo>io_main())
                .subscribe(new RxSubscriber<BaseResponseInfo>(ContextUtils.getContext(),false) {
                    @Override
                    protected void _onNext(BaseResponseInfo response) {
                        handleResponse(response);
                    }

                    protected void handleResponse(BaseResponseInfo response) {
                        if ((response.getStatus() == 200)) {
                            LogUtils.loge("标准上报成功--> key:" + key);
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        LogUtils.loge(message);

                    }
                });
    }

    /**
     * 广告统计上报
     */
    public static void reportAdvertStatistics(int placeId, String positionId, int sourceId, String adverId, int type){
        // Goes to RELEASE_SHYZ_HOST and decodes as BaseAdResponse, whose body is not inspected, so
        // only failures leave a trace in the log. LocalAdClickHandler sends type 1 with its place
        // id, source, the ad source type and nid.
        Api.getDefault(HostType.RELEASE_SHYZ_HOST)
                .reportAdvertStatistics(Api.CACHE_CONTROL_AGE,placeId,positionId,sourceId,adverId,type)
                .compose(RxSchedulers.<BaseAdResponse>io_main())
                .subscribe(new RxSubscriber<BaseAdResponse>(ContextUtils.getContext(),false) {
                    @Override
                    protected void _onNext(BaseAdResponse baseAdResponse) {
                        handleResponse(baseAdResponse);
                    }

                    protected void handleResponse(BaseAdResponse baseAdResponse) {
                    }

                    @Override
                    protected void _onError(String message) {
                        LogUtils.loge(message);

                    }
                });
    }

    /**
     * 开屏广告数据上报
     */
    public static void reportSplashAdvertStatistics(SplashApiParamData splashApiParamData,String pkgName,String type){
        // Unlike the other reports, cache control comes from Api.getCacheControl() rather than the
        // fixed Api.CACHE_CONTROL_AGE. The type argument is sent separately from
        // splashApiParamData.getType(), so both values go out. Every other field is read from
        // splashApiParamData, which must not be null.
        Api.getDefault(HostType.API_RELEASE_HOST)
                .reportSplashAdData(
                        Api.getCacheControl()
                        ,splashApiParamData.getType()
                        ,splashApiParamData.getClientIp()
                        ,splashApiParamData.getUa()
                        ,splashApiParamData.getSignature()
                        ,splashApiParamData.getTimestamp()
                        ,splashApiParamData.getNonce()
                        ,splashApiParamData.getInner()
                        ,splashApiParamData.getVersion()
                        ,type
                        ,splashApiParamData.getImgWidth()
                        ,splashApiParamData.getImgHeight()
                        ,splashApiParamData.getAndroidId()
                        ,splashApiParamData.getMacAddress()
                        ,splashApiParamData.getNetwork()
                        ,splashApiParamData.getScreenwidth()
                        ,splashApiParamData.getScreenheight()
                        ,splashApiParamData.getModel()
                        ,splashApiParamData.getOsversion()
                        ,splashApiParamData.getAdtype()
                        ,splashApiParamData.getOperator()
                        ,splashApiParamData.getScreen()
                        ,splashApiParamData.getIccid()
                        ,pkgName
                )
                .compose(RxSchedulers.<ApiSplashReportAdResponse>io_main())
                .subscribe(new RxSubscriber<ApiSplashReportAdResponse>(ContextUtils.getContext(), false) {
                    // API_RELEASE_HOST and ApiSplashReportAdResponse are used by no other report
                    // here.
                    @Override
                    protected void _onNext(ApiSplashReportAdResponse baseAdResponse) {
                        handleResponse(baseAdResponse);
                    }

                    protected void handleResponse(ApiSplashReportAdResponse baseAdResponse) {
                        // Logs every delivered response whatever its status, unlike the status-200
                        // checks elsewhere.
                        LogUtils.loge("baseAdResponse:"+baseAdResponse.toString());
                    }

                    @Override
                    protected void _onError(String message) {
                        LogUtils.loge("message:"+message);

                    }
                });
    }

    /**
     * 新闻请求、展示、点击统计上报
     */
    public static void newsRequestShowClickReport(int statisticsAction,int statisticsPosition,int number,String nid,String source){
        // Goes to RELEASE_REPORT_HOST, the same host as adRequestShowClickReport, with the same
        // arguments; only the endpoint differs.
        Api.getDefault(HostType.RELEASE_REPORT_HOST)
                .newsRequestShowClickReport(Api.CACHE_CONTROL_AGE, statisticsAction
                        , statisticsPosition, number, nid, source)
                .compose(RxSchedulers.<BaseResponseInfo>io_main())
                .subscribe(new RxSubscriber<BaseResponseInfo>(ContextUtils.getContext(), false) {
                    @Override
                    protected void _onNext(BaseResponseInfo response) {
                        handleResponse(response);
                    }

                    protected void handleResponse(BaseResponseInfo response) {
                        if ((response.getStatus() == 200)) {
                            LogUtils.logd("newsRequestShowClickReport 上报成功-->");
                        }
                    }

                    // Errors are dropped without logging, so a failed news report leaves no trace.
                    @Override
                    protected void _onError(String message) {
                    }
                });
    }

    /**
     * 广告请求、展示、点击统计上报
     */
    public static void adRequestShowClickReport(int statisticsAction,int statisticsPosition,int number,String nid,String source){
        // LocalAdClickHandler calls this on every local ad click with action 1, position 31, number
        // 1 and source "local_AD".
        Api.getDefault(HostType.RELEASE_REPORT_HOST)
                .adRequestShowClickReport(Api.CACHE_CONTROL_AGE, statisticsAction
                        , statisticsPosition, number, nid, source)
                .compose(RxSchedulers.<BaseResponseInfo>io_main())
                .subscribe(new RxSubscriber<BaseResponseInfo>(ContextUtils.getContext(), false) {
                    // A local ad click is therefore counted here and also by
                    // reportAdvertStatistics on a different host.
                    @Override
                    protected void _onNext(BaseResponseInfo response) {
                        handleResponse(response);
                    }

                    protected void handleResponse(BaseResponseInfo response) {
                        if ((response.getStatus() == 200)) {
                            LogUtils.logd("adRequestShowClickReport 上报成功-->");
                        }
                    }

                    // As with news reports, errors are dropped without logging.
                    @Override
                    protected void _onError(String message) {
                    }
                });
    }
}
