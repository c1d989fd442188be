/*
 * Sends one ad request for the given source bean on each call and reports the outcome through the
 * stored AdLoadCallback. Along the way it sends request, success, failure and count events to
 * EventTracker and ReportUtils. The listener reads mAdCallback only when a response arrives, so
 * the presenter sets the callback before calling requestForAdInfo.
 */
package com.seldeno.next.ad.baidu.model;

import android.content.Context;

import com.seldeno.next.ad.baidu.contract.BaiduAdContract;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.callback.AdLoadCallback;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.util.ReportUtils;
import com.baidu.a.a.a_2;
import com.baidu.a.a.d;
import com.baidu.a.a.e;
import com.baidu.a.a.f;
import com.baidu.mobads.AdView;

import java.util.List;

/**
 * 百度实现广告请求接口
 */

public class BaiduAdModelImpl implements BaiduAdContract.Model{
    /**
     * Each requestForAdInfo call replaces this object, and it is null until the first call, so
     * getBaiduNative returns null before any request.
     */
    private a_2 baiduNative = null;
    /**
     * Events whose names end in _normal are sent only while this callback is set.
     */
    private AdLoadCallback mAdCallback = null;
    /**
     * 请求广告信息
     * @param context
     * @param bean
     */
    @Override
    public void requestForAdInfo(Context context, AdSourceBean bean) {
        //设置百度广告的AppSid
        AdView.setAppSid(context, bean.getAppID());

        // The listener reads mAdCallback when a response arrives, so the callback set most
        // recently is the one notified.
        baiduNative = new a_2(context, bean.getPlaceID(), new a_2.b() {
            @Override
            public void onNativeFail(d errorCode) {
                LogUtils.loge("checkAdTimeOut " + "OnAdFailed --> ,NativeErrorCode:"+errorCode);
                EventTracker.onEvent("hotnews_ad_baidu_request_fail", true);
                if(mAdCallback != null){
                    mAdCallback.OnAdFailed();
                    EventTracker.onEvent("hotnews_ad_baidu_request_fail_normal", true);
                }
                //自定义统计baidu广告请求失败
                ReportUtils.adRequestShowClickReport(0,1, 0, "", "baidu");
            }

            @Override
            public void onNativeLoad(List<e> nativeResponse) {
                // A non-null list, even an empty one, counts as success and is passed on whole,
                // with one request_number event per item; only a null list becomes OnAdFailed.
                if (nativeResponse != null){
                    ReportUtils.adRequestShowClickReport(0,1,nativeResponse.size(),"","baidu");
                    EventTracker.onEvent("hotnews_ad_baidu_request_success",true);
                    if(mAdCallback != null){
                        LogUtils.logd("checkAdTimeOut " + "-->onNativeLoad ，arg0 size:"+nativeResponse.size());
                        mAdCallback.OnAdSuccess(nativeResponse);
                        EventTracker.onEvent("hotnews_ad_baidu_request_success_normal",true);
                        //多增加一个百度广告返回的广告数目
                        for (int i =0; i < nativeResponse.size(); i++)
                            EventTracker.onEvent("hotnews_ad_baidu_request_number",true);
                    }
                }else{
                    // Reported with a count of 0, the same figures as the failure path.
                    ReportUtils.adRequestShowClickReport(0,1,0,"","baidu");
                    EventTracker.onEvent("hotnews_ad_baidu_request_success_no_ad",true);
                    if(mAdCallback != null){
                        EventTracker.onEvent("hotnews_ad_baidu_request_success_no_ad_normal",true);
                        mAdCallback.OnAdFailed();
                    }
                }
            }
        });

        // 请求广告配置
        f finalRequest = new f.a_2()
                .downloadAppConfirmPolicy(1)
                .build();
        //百度广告请求统计
        EventTracker.onEvent("hotnews_ad_baidu_request",true);
        // The network check only records an event; the request below is made either way.
        if (!NetWorkUtils.hasNetwork(ContextUtils.getContext())) {
            EventTracker.onEvent("hotnews_ad_baidu_request_for_nonet");
        }
        baiduNative.makeRequest(finalRequest);
    }

    /**
     * 获取baiduNative
     * @return
     */
    @Override
    public a_2 getBaiduNative(){
        return baiduNative;
    }

    @Override
    public void setOnAdLoadCallback(AdLoadCallback callback) {
        // Overwrites any earlier callback, so only one receiver is kept.
        this.mAdCallback = callback;
    }


}
