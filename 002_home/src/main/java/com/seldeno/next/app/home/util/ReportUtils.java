/*
 * Sends reports to the backend. reportWebsiteClick and searchWordReport call the home host API
 * through the RxSchedulers transformer and only log the outcome. reportOpen looks up the download
 * record for a launched app's package and passes its source, package, name and class code to
 * AppReporter. None of these methods returns a result or retries, and failures end in a log line.
 */
package com.seldeno.next.app.home.util;

import android.text.TextUtils;

import com.seldeno.next.app.home.api.Api;
import com.seldeno.next.app.home.api.ApiConstants;
import com.seldeno.next.bean.BaseResponseInfo;
import com.seldeno.next.bean.SearchLocalAppBean;
import com.seldeno.next.app.home.download.AppReporter;
import com.seldeno.next.app.home.download.RxDownloadHolder;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.IpUtils;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.rxdownload.entity.DownloadRecord;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

/**
 * 说明:  上报工具类
 */

public class ReportUtils {

    /**
     * 网站内容点击事件上报
     *
     * @param type    类型
     * @param content 点击内容
     * @param labelId labelId
     */
    public static void reportWebsiteClick(final String type, final String content, final int labelId) {
        LogUtils.logi("reportWebsiteClick -->开始上报 Type:" + type + ", Content:" + content + ", LableID:" + labelId);
        // The returned subscriber is not kept, so this method gives callers no handle to cancel
        // the request.
        Api.getDefault(ApiConstants.HOME_HOST).contentClickReport(Api.CACHE_CONTROL_AGE, type, content, labelId)
                .compose(RxSchedulers.<BaseResponseInfo>io_main())
                .subscribeWith(new RxSubscriber<BaseResponseInfo>(AppContextUtils.getContext(), false) {
                    @Override
                    protected void _onNext(BaseResponseInfo baseResponseInfo) {
                        handleResponse(baseResponseInfo);
                    }

                    protected void handleResponse(BaseResponseInfo baseResponseInfo) {
                        // Only a status of 200 produces the success log; any other status passes
                        // without output.
                        if (baseResponseInfo.getStatus() == 200) {
                            LogUtils.logi("上报成功--> Type:" + type + ", Content:" + content + ", LableID:" + labelId);
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        LogUtils.loge(message);
                    }
                });
    }
    /**
     * app 打开时上报给后台
     */
    public static void reportOpen(final SearchLocalAppBean localAppBean) {
        // localAppBean must be non-null, since its package name is the lookup key. No scheduler is
        // applied here, so the callbacks run on whatever thread the download-record stream emits
        // on.
        RxDownloadHolder.getRxDownLoad().getDownloadRecordByPackName(localAppBean.getPackName())
                .subscribe(new Observer<DownloadRecord>() {
                    // The Disposable is not stored, so the lookup always runs to completion.
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(DownloadRecord downloadRecord) {
                        // A null record, or one with an empty package name, means there is nothing
                        // to attribute, so no open report is sent.
                        if (downloadRecord == null) {
                            return;
                        }
                        if (!TextUtils.isEmpty(downloadRecord.getPackName())) {
                            AppReporter.getInstance(AppContextUtils.getContext()).openReport(downloadRecord.getSource(),
                                    downloadRecord.getPackName(), downloadRecord
                                            .getAppName(),
                                    downloadRecord.getClassCode());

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
    } /**
     * 对search进行一个数据上报
     *
     * @param searchStr 搜索词
     */
    public static void searchWordReport(final String searchStr) {
        LogUtils.logd("searchStr:" + searchStr + ",IP:" + IpUtils.GetHostIp());
        // Sends the device's host IP together with the search term. GetHostIp is called once for
        // the log and again for the request.
        Api.getDefault(ApiConstants.HOME_HOST).searchWordReport(Api.CACHE_CONTROL_AGE, IpUtils.GetHostIp(), searchStr)
                .compose(RxSchedulers.<BaseResponseInfo>io_main())
                .subscribe(new RxSubscriber<BaseResponseInfo>(AppContextUtils.getContext(), false) {
                    @Override
                    protected void _onNext(BaseResponseInfo baseResponseInfo) {
                        handleResponse(baseResponseInfo);
                    }

                    protected void handleResponse(BaseResponseInfo baseResponseInfo) {
                        // As with the click report, only status 200 is logged and other statuses
                        // are ignored.
                        if (baseResponseInfo.getStatus() == 200) {
                            LogUtils.loge("上报成功-->keyWord:" + searchStr);
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        LogUtils.loge(message);
                    }
                });
    }
}
