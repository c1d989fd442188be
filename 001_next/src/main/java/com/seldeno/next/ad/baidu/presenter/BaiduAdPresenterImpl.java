/*
 * Keeps a cache of loaded ad items of type e for one source bean and refills it through the model.
 * restoreAdInfo starts a request only when none is in flight and the cache holds at most
 * REQUEST_NEW_AD_DATA_THRESHOLD items. The model answers through OnAdSuccess or OnAdFailed, both
 * of which clear the in-flight flag. prepareAdInfo hands out the head item that passes
 * isAdAvailable and drops unusable ones, and each removal attempts a refill.
 */
package com.seldeno.next.ad.baidu.presenter;

import android.text.TextUtils;

import com.seldeno.next.ad.AdPresenter;
import com.seldeno.next.ad.baidu.contract.BaiduAdContract;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.callback.AdLoadCallback;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.TimeUtil;
import com.seldeno.next.util.EventTracker;
import com.baidu.a.a.a_2;
import com.baidu.a.a.e;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 百度广告交互实现
 */

public class BaiduAdPresenterImpl extends BaiduAdContract.Presenter implements AdPresenter<e>,AdLoadCallback<e>{

    //用于缓存请求了广告工的缓存列表
    private CopyOnWriteArrayList<e> mRestoreAdInfo = new CopyOnWriteArrayList<e>();
    /**
     * 缓存广告的请求时间戳
     **/
    private long mCurTimeStamp = 0;
    /**
     * 广告数据请求状态
     */
    private boolean isAdDataPreparing = false;
    /**
     *如果数据数据大量 ，超过存取的广告数据的阙值，则不再进行百度广告的请求
     */
    private final int REQUEST_NEW_AD_DATA_THRESHOLD = 6;
    /**
     * An optional outer listener; OnAdSuccess and OnAdFailed pass results on to it after updating
     * the cache.
     */
    private AdLoadCallback mOnAdResponseCb = null;
    /**
     * 保存当前广告数据
     */
    private AdSourceBean mAdSourceBean = null;

    public BaiduAdPresenterImpl(){

    }

    @Override
    public void restoreAdInfo(AdSourceBean bean) {
        // A bean without a placeID or appID is rejected and not stored. A valid bean is stored
        // even when no request starts, so later refills use it.
        if(bean != null && !TextUtils.isEmpty(bean.getPlaceID()) && !TextUtils.isEmpty(bean.getAppID())){
            mAdSourceBean = bean;
            if(isAdDataPreparing){
                LogUtils.logd("checkAdTimeOut " + "已在请求数据中... 终止当前请求 placeId:" + mAdSourceBean.getPlaceID());
            }else if(mRestoreAdInfo.size() > REQUEST_NEW_AD_DATA_THRESHOLD){
                LogUtils.logd("checkAdTimeOut " + "数据超过6条 终止请求 placeId:" + mAdSourceBean.getPlaceID());
            }else{
                // Only OnAdSuccess, OnAdFailed, onAdPresenterDestroy and resetRequestStatus clear
                // this flag, so a response that never arrives blocks requests until one of the
                // last two runs.
                isAdDataPreparing = true;
                mModel.setOnAdLoadCallback(this);
                LogUtils.logd("checkAdTimeOut " + "发起请求 placeId:" + mAdSourceBean.getPlaceID());
                mModel.requestForAdInfo(mContext,mAdSourceBean);
            }
        }else{
            LogUtils.loge("传入的广告信息有误！");
        }
    }

    @Override
    public e prepareAdInfo() {
        LogUtils.logd("checkAdTimeOut " + "prepareAdInfo currentTime:" + TimeUtil.getStringByFormat(System.currentTimeMillis(),"yyyy-MM-dd HH:mm:ss") +
                ",," + "mCurTimeStamp:" + TimeUtil.getStringByFormat(mCurTimeStamp,"yyyy-MM-dd HH:mm:ss") +
                "adPlaceID::" + (mAdSourceBean == null ? null : mAdSourceBean.getPlaceID()));
        return getAvailableAdData();
    }

    /**
     * 获取有效的百度广告信息对象，取出后补充请求新的广告
     * @return 可用的广告对象，没有则返回null
     */
    private e  getAvailableAdData(){
        e  nativeResponse = null;
        if(mRestoreAdInfo !=null && mRestoreAdInfo.size() > 0){
            nativeResponse = mRestoreAdInfo.get(0) ;
            if(nativeResponse != null){
                if(nativeResponse.isAdAvailable(mContext)){
                    mRestoreAdInfo.remove(nativeResponse);
                    getNewAdData();
                    EventTracker.onEvent("hotnews_baidu_ad_available",true);
                    return nativeResponse;
                }else{//缓存的广告已失效，移除后继续查找下一条
                    EventTracker.onEvent("hotnews_baidu_ad_unavailable",true);
                    mRestoreAdInfo.remove(nativeResponse);
                    getNewAdData();
                    // Unusable or null heads are removed and the method recurses, so it ends with
                    // a usable item or an empty cache. Each drop calls getNewAdData, but while
                    // isAdDataPreparing stays set only the first of these can start a request.
                    return getAvailableAdData();
                }

            }else{//如果原来的缓存为 null 的话，也需要处理容错
                mRestoreAdInfo.remove(nativeResponse);
                getNewAdData();
                return getAvailableAdData();
            }

        }
        else{//第一次获取百度广告信息的时候 ，无任何缓存
            EventTracker.onEvent("hotnews_first_baidu_no_ad",true);
            // With an empty cache nothing is returned now; the request started here fills the
            // cache for later calls.
            getNewAdData();
        }

        // Reached only with an empty cache, because every non-empty path returns inside the branch
        // above.
        if(nativeResponse == null)
            EventTracker.onEvent("hotnews_baidu_no_ad_return_null",true);

        return nativeResponse;
    }

        /**
     * 获取百度广告数据
     */
    private void getNewAdData(){
        //如果数据数据大量 ，超过存取的广告数据的阙值，则不再进行百度广告的请求
        if(mRestoreAdInfo !=null  && mRestoreAdInfo.size() <= REQUEST_NEW_AD_DATA_THRESHOLD){
            // If no bean has been stored yet, restoreAdInfo only logs an error.
            EventTracker.onEvent("hotnews_ad_baidu_return_last_data",true);
            restoreAdInfo(mAdSourceBean);
        }
    }

    @Override
    public List<e> prepareAllAdInfo() {
        // A copy, so later changes to the cache leave the caller's list as it was.
        return new ArrayList<e>(mRestoreAdInfo.subList(0,mRestoreAdInfo.size()));
    }

    /**
     * 获取baiduNative 对象
     * @return
     */
    @Override
    public a_2 getBaiduNative(){
        return mModel.getBaiduNative();
    }

    public void setOnAdResponseCallback(AdLoadCallback callback) {
        mOnAdResponseCb = callback;
    }

    @Override
    public void OnAdFailed() {
        // Cleared before forwarding, so the outer listener may start a new request from its
        // callback.
        isAdDataPreparing = false;
        LogUtils.loge("checkAdTimeOut " + "OnAdFailed --> ,adPlaceId:"+mAdSourceBean.getPlaceID());
        if(mOnAdResponseCb != null)
            mOnAdResponseCb.OnAdFailed();
    }

    @Override
    public void OnAdSuccess(List<e> adDataList) {
        // The timestamp marks the last successful response and is returned by
        // getLastRequestAdTime; expired items are dropped before merging.
        mCurTimeStamp = System.currentTimeMillis();
        removeTimeOutAd();
        //处理百度广告重复，移除重复
        for(int i= 0;i<adDataList.size();i++){
            // An item that is already cached is removed here and re-added at the tail by addAll,
            // so the cache keeps one copy and that copy moves behind older items.
            if(mRestoreAdInfo.contains(adDataList.get(i))){
                mRestoreAdInfo.remove(adDataList.get(i));
                LogUtils.loge("剔除重复广告 title:" + adDataList.get(i).getTitle());
                EventTracker.onEvent("hotnews_baidu_ad_repeat_count");
            }
        }
        mRestoreAdInfo.addAll(mRestoreAdInfo.size(),adDataList);
        if(mOnAdResponseCb != null)
            mOnAdResponseCb.OnAdSuccess(adDataList);

        // Cleared only after the outer listener returns, so a restoreAdInfo call made from inside
        // that listener is ignored as still in flight.
        isAdDataPreparing = false;
    }

    /**
     * 移除过期广告
     */
    private void removeTimeOutAd(){
        // A CopyOnWriteArrayList iterates over a snapshot, so removing items during the loop does
        // not throw.
        for(e bean:mRestoreAdInfo){
            if(!bean.isAdAvailable(mContext)){
                mRestoreAdInfo.remove(bean);
                EventTracker.onEvent("hotnews_baidu_ad_get_new_ad_check_cache_timeout",true);
                LogUtils.loge("checkAdTimeOut " + "OnAdSuccess --> 缓存的数据超时" + " nativeResponse:" + bean.getDesc()+ ",adPlaceId:"+ mAdSourceBean.getPlaceID());
            }
        }
    }

    @Override
    public void onAdPresenterDestroy() {
        isAdDataPreparing = false;
    }

    @Override
    public long getLastRequestAdTime() {
        return mCurTimeStamp;
    }

    @Override
    public void resetRequestStatus() {
        // Clearing the flag lets the next restoreAdInfo start a request even if the last one never
        // answered, and removing expired items lets the size check count only usable ones.
        isAdDataPreparing = false;
        LogUtils.loge("checkAdTimeOut " + "重置请求状态时检查超时数据");
        removeTimeOutAd();
    }

    @Override
    public boolean isAdUseUp() {
        // True while the cache holds 6 or fewer items, the same range in which new requests are
        // allowed.
        return mRestoreAdInfo.size() <= REQUEST_NEW_AD_DATA_THRESHOLD;
    }
}
