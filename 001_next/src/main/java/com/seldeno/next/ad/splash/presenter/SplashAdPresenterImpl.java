/*
 * Runs a splash-screen ad waterfall: it loads the splash ad configuration, then tries each
 * configured ad source in order until one shows or the list runs out. Each source is either an SDK
 * splash ad (the com.qq.e or com.baidu.mobads listener) or a backend API ad whose request is
 * signed with a SHA-1 of sorted device values. Failure callbacks call getNextAdSourceData again,
 * which advances a shared index, so sources chain without a loop. A 5-second overall timer sends
 * the view home if nothing presents, and a 3-second timer abandons a slow API request. Two
 * completion flags stop late callbacks from moving the waterfall on.
 */
package com.seldeno.next.ad.splash.presenter;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldeno.next.ad.AdManager;
import com.seldeno.next.ad.AdManager2;
import com.seldeno.next.ad.splash.contract.SplashAdContract;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.bean.SplashAdBean;
import com.seldeno.next.bean.SplashApiParamData;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.DisplayUtil;
import com.seldeno.next.common.commonutils.JsonUtils;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.util.BaseHttpParamUtils;
import com.seldeno.next.util.ReportUtils;
import com.baidu.mobads.SplashAdListener;
import com.google.gson.reflect.TypeToken;
import com.qq.e.ads.splash.SplashADListener;
import com.qq.e.comm.util.AdError;
import com.silence.queen.util.AppContext;

import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SplashAdPresenterImpl extends SplashAdContract.presenter {
    /**
     * Position of the next source to try in mAdPlaceInfo's list; it only grows, so no source is
     * tried twice per presenter.
     */
    private int mAdSourceIndex = 0;
    private AdConfigBean.AdPlaceInfo mAdPlaceInfo = null;
    private ViewGroup mAdContainer = null;
    /**
     * Handed to the com.qq.e model request along with SPLASH_COUNTDOWN; the other paths drive the
     * countdown through the view instead.
     */
    private TextView mCountDownTv ;

    /**
     * Both timeouts are in milliseconds because they are passed to View.postDelayed on the ad
     * container.
     */
    private final int API_REQUEST_TIMEOUT = 3000;      /**  获取广告后台数据超时时间 **/
    private final int SPLASH_SHOW_TIMEOUT = 5000;     /**  展示广告超时时间**/
    private final int SPLASH_COUNTDOWN = 5;               /**  广告倒计时**/
    private boolean mApiLoadComplete = false;          /**  获取广告后台自身数据是否完成**/
    private boolean mSplashRequestComplete = false;   /**  获取广告是否完成标识**/

    /**
     * 广告请求流程：按配置顺序依次请求广告源
     * 5S超时时间
     * @param container
     */
    @Override
    public void requestSplashAd(ViewGroup container, TextView countdownTv) {

        // A null container returns early, before any timer is posted or any field other than the
        // two views is set.
        mAdContainer = container;
        mCountDownTv = countdownTv;
        // 初始化Config
        if (mAdContainer == null) {
            LogUtils.loge("开屏广告填充容器不可为null!");
            return ;
        }
        else {
            // When the in-memory manager has no config, the cached JSON under the prefs key is
            // parsed and pushed into it; if the cache is empty the manager stays empty and the
            // lookup below works with whatever it returns.
            if (AdManager2.getInstance().isManagerEmpty()) {
                String configTxt = PrefsUtil.getInstance().getString("hot_news_ad_config_key","");
                if (!TextUtils.isEmpty(configTxt)) {
                    List<AdConfigBean> adConfigBean = JsonUtils.fromJson(configTxt,new TypeToken<List<AdConfigBean>>() {
                    });
                    AdManager2.getInstance().notifyAdConfigChanged(adConfigBean);
                }
            }

            AdConfigBean adConfigBean = AdManager2.getInstance().getAdConfig("splash_ad_config");
            mAdPlaceInfo = AdManager.getInstance().getAdSourceConfigForIndependent(adConfigBean, null);

            /** 开启五秒定时  防止哪一步导致未知错误，而倒计时没有启动**/
            mAdContainer.postDelayed(mSplashTimeoutRunnable, SPLASH_SHOW_TIMEOUT);

            if (mAdPlaceInfo != null && mAdPlaceInfo.getList() != null) {
                getNextAdSourceData();
            }
        }
    }

    /**
     * 广告加载数据，如果广告加载失败会自动调起此接口切换广告源
     */
    private void getNextAdSourceData(){

        // Stops once any source has presented, the overall timeout has fired, or onDestroy ran,
        // since all three set mSplashRequestComplete. Callers must have a non-null mAdPlaceInfo
        // with a non-null list, which requestSplashAd checks before the first call.
        if (!mSplashRequestComplete) {
            if (mAdSourceIndex < mAdPlaceInfo.getList().size()) {
                AdSourceBean adSourceBean = mAdPlaceInfo.getList().get(mAdSourceIndex);
                // The index advances before dispatch, so a failure callback re-entering here picks
                // up the following source.
                mAdSourceIndex++;

                if (adSourceBean != null) {
                    // Type 1 uses the com.qq.e SDK, 2 the com.baidu.mobads SDK, 4 the backend API;
                    // any other type falls through to the recursive call below.
                    switch (adSourceBean.getType()) {
                        case 1: {
                            requestSplashGDTAd(mAdContainer, adSourceBean);
                            return ;
                        }

                        case 2: {
                            requestSplashBaiduAd(mAdContainer, adSourceBean);
                            return ;
                        }

                        case 4: {
                            SplashApiParamData paramData = createSplashApiParams();
                            if (paramData != null) {
                                /** API 3秒超时时间 **/
                                requestSplashApiData(paramData);
                                return ;
                            }
                            break;
                        }
                    }
                }

                // Reached for a null entry, an unknown type, or type 4 with no network; recursion
                // moves straight to the next source. Once the index passes the end, nothing more
                // happens and only the overall timer can end the splash.
                getNextAdSourceData();
            }
        }
    }

    /**
     * 获取api 后台开屏广告数据
     * @param paramData
     */
    @Override
    protected void requestSplashApiData(final SplashApiParamData paramData) {
        // The flag is reset per request so a previous API attempt's state cannot suppress this
        // one's callbacks.
        mApiLoadComplete = false;
        //3s后没有响应直接加载
        if (mAdContainer != null) {
            mAdContainer.postDelayed(mApiTimeoutRunnable, API_REQUEST_TIMEOUT);
        }
        mRxManage.add(mModel.getSplashApiData(paramData).subscribeWith(new RxSubscriber<List<SplashAdBean.DataBean>>(mContext, false) {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void _onNext(List<SplashAdBean.DataBean> dataBeans) {
                // If the 3-second timer already fired it set the flag and moved on, so a late
                // response is dropped instead of advancing the waterfall twice.
                if (!mApiLoadComplete) {
                    removeApiRequestTimeoutCb();
                    if (dataBeans != null && dataBeans.size() > 0) {
                        LogUtils.loge("获取API开屏数据成功！");
                        /**获取API数据成功也认定 广告**/
                        removeSplashTimeoutCb();
                        // Only the first returned item is shown; cancelling the overall timer
                        // before this marks the splash complete.
                        SplashAdBean.DataBean splashDataBean = dataBeans.get(0);
                        mView.returnSplashApiData(splashDataBean, paramData);
                        mView.showCountDown(SPLASH_COUNTDOWN);
                    } else {
                        getNextAdSourceData();
                    }
                }
            }

            @Override
            protected void _onError(String message) {
                // Cancelling the API timer here matters: otherwise it would fire later and call
                // getNextAdSourceData a second time for the same failure.
                if (!mApiLoadComplete) {
                    LogUtils.loge("获取API开屏数据失败！");
                    removeApiRequestTimeoutCb();
                    getNextAdSourceData();
                }
            }

            @Override
            public void onComplete() {
                super.onComplete();
            }
        }));
    }

    /**
     * 请求百度开屏广告
     * @param adContainer
     * @param adSourceBean
     */
    @Override
    protected void requestSplashBaiduAd(final ViewGroup adContainer, final AdSourceBean adSourceBean) {
        // The container is made visible before the SDK fills it; presentation cancels the overall
        // timer, failure moves to the next source, and dismissal sends the view home.
        adContainer.setVisibility(View.VISIBLE);
        SplashAdListener baiduSplashListener = new SplashAdListener() {
            @Override
            public void onAdDismissed() {
                LogUtils.logi("百度开屏关闭");
                mView.goHome();
            }

            @Override
            public void onAdFailed(String reason) {
                LogUtils.logi("百度开屏获取失败");
                getNextAdSourceData();
            }

            @Override
            public void onAdPresent() {
                LogUtils.logi("百度开屏展示");
                removeSplashTimeoutCb();
                mView.showCountDown(SPLASH_COUNTDOWN);
                String adSource = "splash_ad_bd_sourceId";
                String adVerId = "splash_ad_bd_adverId";
                // The last argument is 0 for a shown ad and 1 in onAdClick, with the same source
                // and advertiser keys for both.
                ReportUtils.reportAdvertStatistics(1000033, adSource, 2, adVerId, 0);
            }

            @Override
            public void onAdClick() {
                LogUtils.logi("百度开屏点击");
                mView.onClickSplashAd();
                String adSource = "splash_ad_bd_sourceId";
                String adVerId = "splash_ad_bd_adverId";
                ReportUtils.reportAdvertStatistics(1000033, adSource, 2, adVerId, 1);
            }
        };

       mModel.getSplashBaiduAd(mContext, adContainer, adSourceBean, baiduSplashListener);
    }

    /**
     * 请求广点通开屏广告
     * @param adContainer
     * @param adSourceBean
     */
    @Override
    protected void requestSplashGDTAd(final ViewGroup adContainer, final AdSourceBean adSourceBean) {
        // Same pattern as the other SDK path, but the countdown TextView and length are passed to
        // the model, and onADTick does nothing here.
        adContainer.setVisibility(View.VISIBLE);
        SplashADListener splashAdListener = new SplashADListener() {
            @Override
            public void onADDismissed() {
                mView.goHome();
            }

            @Override
            public void onNoAD(AdError adError) {
                LogUtils.logi("广点通开屏无广告");
                getNextAdSourceData();
            }

            @Override
            public void onADPresent() {
                LogUtils.logi( "SplashAd 广点通开屏展示");
                //关闭定时器
                removeSplashTimeoutCb();
                mView.showCountDown(SPLASH_COUNTDOWN);
                String adSource = "splash_ad_gdt_sourceId";
                String adVerId = "splash_ad_gdt_adverId";
                ReportUtils.reportAdvertStatistics(1000033, adSource, 2, adVerId, 0);
            }

            @Override
            public void onADClicked() {
                LogUtils.logi("SplashAd 广点通开屏点击");
                mView.onClickSplashAd();
                String adSource = "splash_ad_gdt_sourceId";
                String adVerId = "splash_ad_gdt_adverId";
                ReportUtils.reportAdvertStatistics(1000033, adSource, 2, adVerId, 1);
            }

            @Override
            public void onADTick(long millisUntilFinished) {

            }

        };

        mModel.requestSplashGDTAd((Activity)mContext, adContainer, adSourceBean, splashAdListener, mCountDownTv, SPLASH_COUNTDOWN);
    }

    /**
     * 创建API请求数据
     * @return
     */
    private SplashApiParamData createSplashApiParams() {
        // Returns null when there is no network, which getNextAdSourceData treats as a failed
        // source. The timestamp is Unix seconds and the same timestamp and nonce go into both the
        // signature and the request, so they must stay paired.
        SplashApiParamData paramData = null;
        if (NetWorkUtils.hasNetwork(mContext)) {
            paramData = new SplashApiParamData();

            String timestamp = String.valueOf(System.currentTimeMillis() / 1000);
            String nonce = getClockDigits(6);
            String signature = getSignature(timestamp, nonce);
            String androidId = BaseHttpParamUtils.getAndroidId();
            String mac = BaseHttpParamUtils.getWifiMac();
            String requNetwork = BaseHttpParamUtils.getNetworkType();
            String phoneModel = BaseHttpParamUtils.getPhoneModel();
            String ip = BaseHttpParamUtils.getIPAddress(mContext);
            String iccid = BaseHttpParamUtils.getIccid();
            String requOperator = BaseHttpParamUtils.getNetOperator();
            String version = BaseHttpParamUtils.getAppVersionName();
            String requOsVersion = BaseHttpParamUtils.getAndroidOSVersion();
            String ua = System.getProperty("http.agent");
            String requScreen = String.valueOf(AppContext.getResources().getDisplayMetrics().density);
            int screenWidth = DisplayUtil.getScreenWidth(mContext);
            int screenHeight = DisplayUtil.getScreenHeight(mContext);
            paramData.setAdtype(1);
            paramData.setSignature(signature);
            paramData.setTimestamp(timestamp);
            paramData.setAndroidId(androidId);
            paramData.setClientIp(ip);//设备IP
            paramData.setIccid(iccid);//运营商标识
            // Screen width and height fill both the image size and screen size fields.
            paramData.setImgHeight(screenHeight);
            paramData.setImgWidth(screenWidth);
            paramData.setScreenwidth(screenWidth);
            paramData.setScreenheight(screenHeight);
            paramData.setInner("gj");
            paramData.setMacAddress(mac);
            paramData.setModel(phoneModel);
            paramData.setNetwork(requNetwork);
            paramData.setNonce(nonce);
            paramData.setOperator(requOperator);
            paramData.setOsversion(requOsVersion);
            paramData.setType("SplashAd");
            paramData.setUa(ua);
            paramData.setVersion(version);
            paramData.setScreen(requScreen);
        }
        return paramData;
    }

    /**
     * Takes the last n digits of the current millisecond clock; for a 13-digit clock and n = 6,
     * only the final six digits remain. A shorter string gets (n - length) * 10 appended, e.g.
     * length 4 and n = 6 appends "20". Zero or negative n gives "".
     */
    private static String getClockDigits(int n){
        if(n<=0)return "";
        String str = Long.valueOf(System.currentTimeMillis()).toString();
        if(str.length()>=n){
            str = str.substring( str.length()-n , str.length());
        }else{
            int i = n - str.length();
            str = str + Long.toString(i*10);
        }
        return str;
    }

    /**
     * When no IMEI is available, the nonce plus nine clock digits takes its place. The five
     * strings are sorted lexicographically before joining, so the digest depends on their values,
     * not on the order they were added.
     */
    public static String getSignature(String timestamp, String nonce) {
        String imei = BaseHttpParamUtils.getImei();
        if (TextUtils.isEmpty(imei)) {
            imei = nonce + getClockDigits(9);
        }

        List<String> list= new ArrayList<>();
        list.clear();
        list.add(BaseHttpParamUtils.getCoid());
        list.add(BaseHttpParamUtils.getNcoid());
        list.add(imei);
        list.add(nonce);
        list.add(timestamp);
        Collections.sort(list);

        StringBuffer buffer = new StringBuffer();
        for(int i=0;i<list.size();i++){
            buffer.append(list.get(i));
        }
        return getSha1(buffer.toString());
    }

    /**
     * Returns null for null or empty input or if the digest throws. Each byte becomes two hex
     * digits: 256 + a keeps a leading digit, e.g. 0x0A gives 266, "10a", then "0a" after
     * substring(1), so 20 SHA-1 bytes give 40 characters.
     */
    private static String getSha1(String str) {
        if (null == str || 0 == str.length()) {
            return null;
        }
        try {
            MessageDigest mdTemp = MessageDigest.getInstance("SHA1");
            mdTemp.update(str.getBytes());
            byte[] md = mdTemp.digest();
            int j = md.length;
            StringBuffer buf = new StringBuffer();
            for (int i = 0; i < j; i++) {
                int a = md[i] & 0xFF;
                String hexString = Integer.toHexString(256 + a).substring(1);
                buf.append(hexString);
            }
            LogUtils.logd("Signature Signature1 = " + str);
            LogUtils.logd("Signature Signature2 = " + buf.toString());
            return buf.toString();
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 开启定时，防止 整个流程卡主，没有展示轮到倒计时。
     */
    private Runnable mSplashTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Setting the flag after goHome stops any SDK or API failure that arrives later from
            // starting another source.
            if (!mSplashRequestComplete) {
                LogUtils.loge("获取开屏广告失败，直接倒计时！");
                mView.goHome();
                mSplashRequestComplete = true;
            }
        }
    };

    private void removeSplashTimeoutCb() {
        // The flag is set even when the container is null, so presentation or destroy always halts
        // the waterfall.
        mSplashRequestComplete = true;
        if (mAdContainer != null) {
            mAdContainer.removeCallbacks(mSplashTimeoutRunnable);
            mSplashTimeoutRunnable = null;
        }
    }

    private void removeApiRequestTimeoutCb() {
        // Marks the current API request finished so its pending _onNext or _onError is ignored.
        mApiLoadComplete = true;
        if (mAdContainer != null) {
            mAdContainer.removeCallbacks(mApiTimeoutRunnable);
            mApiTimeoutRunnable = null;
        }
    }

    /**
     * 3秒定时器   防止API数据请求超时，导致广告流程卡主
     */

    private Runnable mApiTimeoutRunnable = new Runnable() {
        @Override
        public void run() {
            // Setting the flag first makes any response that arrives after this point ignored.
            if (!mApiLoadComplete) {
                mApiLoadComplete = true;
                //再次尝试加载下一个广告
                getNextAdSourceData();
            }
        }
    };

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Both helpers set their completion flags, so SDK or API callbacks arriving after
        // destruction neither advance the waterfall nor reach the view through the API path.
        removeSplashTimeoutCb();
        removeApiRequestTimeoutCb();
    }
}
