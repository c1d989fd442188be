/*
 * Implements the splash ad model with three independent sources. The backend method passes every
 * field of SplashApiParamData to the release host's splash call, unwraps the response to its data
 * list and applies RxSchedulers.io_main. The Baidu and GDT methods build the SDK's splash object
 * straight into the given container and keep no reference to it, so progress and outcome reach the
 * caller only through the listener passed in.
 */
package com.seldeno.next.ad.splash.model;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldeno.next.ad.splash.contract.SplashAdContract;
import com.seldeno.next.api.Api;
import com.seldeno.next.api.HostType;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.bean.SplashAdBean;
import com.seldeno.next.bean.SplashApiParamData;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.baidu.mobads.AdView;
import com.baidu.mobads.SplashAd;
import com.baidu.mobads.SplashAdListener;
import com.qq.e.ads.splash.SplashAD;
import com.qq.e.ads.splash.SplashADListener;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.List;

public class SplashAdModelImpl implements SplashAdContract.model {
    @Override
    public Flowable<List<SplashAdBean.DataBean>> getSplashApiData(SplashApiParamData splashApiParamData) {
        // The values are matched by position, so reordering them changes which field each one is
        // sent as.
        return Api.getDefault(HostType.API_RELEASE_HOST).getSplashAdData(Api.getCacheControl(),
                splashApiParamData.getType(),
                splashApiParamData.getClientIp(),
                splashApiParamData.getUa(),
                splashApiParamData.getSignature(),
                splashApiParamData.getTimestamp(),
                splashApiParamData.getNonce(),
                splashApiParamData.getInner(),
                splashApiParamData.getVersion(),
                splashApiParamData.getImgWidth(),
                splashApiParamData.getImgHeight(),
                splashApiParamData.getAndroidId(),
                splashApiParamData.getMacAddress(),
                splashApiParamData.getNetwork(),
                splashApiParamData.getScreenwidth(),
                splashApiParamData.getScreenheight(),
                splashApiParamData.getModel() ,
                splashApiParamData.getOsversion(),
                splashApiParamData.getAdtype(),
                splashApiParamData.getOperator(),
                splashApiParamData.getScreen(),
                splashApiParamData.getIccid())
                .map(new Function<SplashAdBean, List<SplashAdBean.DataBean>>() {
                    @Override
                    public List<SplashAdBean.DataBean> apply(SplashAdBean splashAdBean) throws Exception {
                        // Only the data list goes downstream; the response's other fields are
                        // dropped.
                        return splashAdBean.getData();
                    }
                })
                .compose(RxSchedulers.<List<SplashAdBean.DataBean>>io_main());
    }

    @Override
    public void getSplashBaiduAd(Context context, ViewGroup adContainer, AdSourceBean adSourceBean,SplashAdListener mListener) {
        // The app ID is set on AdView first, because the SplashAd constructor receives only the
        // placement ID.
        AdView.setAppSid(context, adSourceBean.getAppID());
        // The final true is passed as given, and the created object is not stored.
        new SplashAd(context, adContainer,mListener, adSourceBean.getPlaceID(), true);
    }

    @Override
    public void requestSplashGDTAd(Activity activity,ViewGroup adContainer, AdSourceBean adSourceBean, SplashADListener listener, TextView tv, int fetch) {
        // fetch goes to the SDK constructor unchanged, and the activity hosts the ad.
        new SplashAD(activity, adContainer,adSourceBean.getAppID(),adSourceBean.getPlaceID(),listener,fetch);
    }
}
