/*
 * Caches a batch of GDT native ads and hands them out one at a time or all at once. It refills
 * through the model when the batch is used up or older than AdConstants.AD_CACHE_DURATION.
 * mRestoreAdInfo holds the last successful batch, mConsumedCount how many of it were handed out,
 * and mCurTimeStamp when it arrived. The model reports into OnAdSuccess or OnAdFailed, which
 * update this state and forward to any callback set with setOnAdResponseCallback.
 */
package com.seldeno.next.ad.gdt.presenter;

import android.text.TextUtils;

import com.seldeno.next.ad.AdConstants;
import com.seldeno.next.ad.AdPresenter;
import com.seldeno.next.ad.gdt.contract.GdtAdContract;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.callback.AdLoadCallback;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.util.EventTracker;
import com.qq.e.ads.nativ.NativeADDataRef;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 逻辑实现：
 * 1.获取广点通广告，如果有广告信息返回回来就缓存，以广告请求的时间戳为判断；
 * 2.如果超时，则重新请求广告信息，并缓存回来；
 */
public class GdtAdPresenterImpl extends
        GdtAdContract.Presenter implements AdPresenter<NativeADDataRef>,AdLoadCallback<NativeADDataRef> {

    private CopyOnWriteArrayList<NativeADDataRef> mRestoreAdInfo = new CopyOnWriteArrayList<NativeADDataRef> ();
    private AdSourceBean mAdSourceBean = null;
    //存档点
    private long mCurTimeStamp = 0L;
    //记录消费到数组的第几个元素
    private int mConsumedCount = 0;

    /**
     * Blocks overlapping loads: set when a request starts, cleared on success, failure, destroy or
     * reset.
     */
    private boolean isAdDataPreparing = false;

    private AdLoadCallback<NativeADDataRef> mOnAdResponseCb = null;

    @Override
    public NativeADDataRef prepareAdInfo() {
        // Before the first success mCurTimeStamp is 0, so this expiry branch is taken.
        if(Math.abs(System.currentTimeMillis() - mCurTimeStamp) >= AdConstants.AD_CACHE_DURATION) {
            LogUtils.loge("~~~~~~广点通广告过了有效期啦，重新请求~~~~~");
            if(mCurTimeStamp==0 && mRestoreAdInfo.size()==0){ //首次请求有效期内没覆盖到
                EventTracker.onEvent("hotnews_first_gdt_no_ad",true);
            }
            // Marking every ad consumed lets restoreAdInfo pass its check; the stale ads are never
            // returned.
            mConsumedCount = mRestoreAdInfo.size();
            LogUtils.loge(" prepareAdInfo restoreAdInfo 55555");
            // Uses the last stored source; before one is stored, restoreAdInfo just logs and
            // returns.
            restoreAdInfo(mAdSourceBean);
            EventTracker.onEvent("hotnews_ad_gdt_cache_time_out", true);
            return null;
        }else if(mConsumedCount>=mRestoreAdInfo.size()){
            LogUtils.loge(" prepareAdInfo restoreAdInfo 666666");
            restoreAdInfo(mAdSourceBean);
            EventTracker.onEvent("hotnews_ad_gdt_reserve_out_no_newad", true);
        }else{
            // With 3 ads and 1 consumed, the count becomes 2 and index 1 is returned. At 3 the
            // last ad is returned and the refill below starts.
            mConsumedCount++;
            //需要提前请求
            if(mConsumedCount == mRestoreAdInfo.size()){
                LogUtils.loge(" prepareAdInfo restoreAdInfo 77777");
                restoreAdInfo(mAdSourceBean);
                EventTracker.onEvent("hotnews_ad_gdt_return_last_data", true);
            }
            return mRestoreAdInfo.get(mConsumedCount-1);
        }
        return null;
    }

    @Override
    public List<NativeADDataRef> prepareAllAdInfo() {
        List<NativeADDataRef> vector = null;
        if(mConsumedCount >= mRestoreAdInfo.size())
            return null;
        else {
            // The result is a copy of the remaining ads, so a later refill leaves it as it was,
            // and all remaining ads count as consumed.
            vector = new ArrayList<NativeADDataRef>(mRestoreAdInfo.subList(mConsumedCount, mRestoreAdInfo.size()));
            mConsumedCount = mRestoreAdInfo.size();
        }
        return vector;
    }

    @Override
    public void restoreAdInfo(AdSourceBean adSourceBean) {

        if(adSourceBean == null || TextUtils.isEmpty(adSourceBean.getPlaceID()) || TextUtils.isEmpty(adSourceBean.getAppID()) ){
            LogUtils.loge("传入的广告信息有误！");
            return ;
        }
        this.mAdSourceBean = adSourceBean;
        // A load already in flight, or any unconsumed ads, skip the request; for example, 5 ads
        // with 2 consumed make no call.
        if ((!isAdDataPreparing) && (mConsumedCount >= mRestoreAdInfo.size() ) ){
            isAdDataPreparing = true;
            // Registering itself routes the model's results into OnAdSuccess and OnAdFailed.
            mModel.setOnAdLoadCallback(this);
            ((GdtAdContract.Model) mModel).requestForAdInfo(mContext, mAdSourceBean);
        }
    }

    public void setOnAdResponseCallback(AdLoadCallback callback) {
        this.mOnAdResponseCb = callback;
    }

    @Override
    public void OnAdFailed() {
        // The cache and count stay as they were, so a later restoreAdInfo can request again.
        isAdDataPreparing = false;
        if(null != mOnAdResponseCb)
            mOnAdResponseCb.OnAdFailed();
    }

    @Override
    public void OnAdSuccess(List<NativeADDataRef> list) {
        isAdDataPreparing = false;
        // The cache lifetime counts from when the response arrived, not from the request.
        mCurTimeStamp = System.currentTimeMillis();
        // Ads left from the previous batch are dropped, and the count restarts at zero.
        mRestoreAdInfo.clear();
        mRestoreAdInfo.addAll(list);
        mConsumedCount = 0;
        if(null != mOnAdResponseCb)
            mOnAdResponseCb.OnAdSuccess(list);
    }

    @Override
    public void onAdPresenterDestroy() {
        isAdDataPreparing = false;
    }

    @Override
    public long getLastRequestAdTime() {
        return mCurTimeStamp;
    }

    /**
     * 重设所有广告请求状态
     */
    @Override
    public void resetRequestStatus(){
        isAdDataPreparing = false;
        // Counting every ad as consumed lets the next restoreAdInfo request at once.
        mConsumedCount = mRestoreAdInfo.size();
    }

    /**
     * 广告是否已经被用完
     */
    @Override
    public boolean isAdUseUp(){
        // Also true for an empty cache with a zero count, as before the first load.
        return mConsumedCount == mRestoreAdInfo.size();
    }
}
