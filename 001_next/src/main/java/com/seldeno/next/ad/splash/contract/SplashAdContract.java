/*
 * Defines the splash ad contract. The view handles clicks, a countdown, going home and backend ad
 * data. The model fetches splash ad entries from the backend as a Flowable list, or places Baidu
 * or GDT splash ads into a container. The presenter declares one request method per source, with
 * requestSplashAd as the only public entry.
 */
package com.seldeno.next.ad.splash.contract;

import android.app.Activity;
import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.bean.SplashAdBean;
import com.seldeno.next.bean.SplashApiParamData;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.baidu.mobads.SplashAdListener;
import com.qq.e.ads.splash.SplashADListener;

import io.reactivex.Flowable;

import java.util.List;

public interface SplashAdContract {

    interface view{
        void onClickSplashAd();

        void goHome();

        void showCountDown(int countDown);

        /**
         * Receives one ad entry together with the parameters that were used to request it.
         */
        void returnSplashApiData(SplashAdBean.DataBean data , SplashApiParamData paramData);
    }

    interface model extends BaseModel{
        Flowable<List<SplashAdBean.DataBean>> getSplashApiData(SplashApiParamData splashApiParamData);

        void getSplashBaiduAd(Context context, ViewGroup adContainer, AdSourceBean adSourceBean,SplashAdListener mListener);

        /**
         * The listener carries all results; the TextView and fetch value are passed alongside it.
         */
        void requestSplashGDTAd(Activity activity, ViewGroup adContainer, AdSourceBean adSourceBean, SplashADListener listener, TextView tv, int fetch);
    }

    abstract class presenter extends BasePresenter<view,model>{

        protected abstract void requestSplashApiData(SplashApiParamData splashApiParamData);

        public abstract void requestSplashAd(ViewGroup adContainer, TextView tv);

        protected abstract void requestSplashBaiduAd(ViewGroup adContainer, AdSourceBean adSourceBean);

        protected abstract void requestSplashGDTAd(ViewGroup adContainer, AdSourceBean adSourceBean);
    }
}
