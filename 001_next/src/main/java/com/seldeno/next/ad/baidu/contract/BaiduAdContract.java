/*
 * Declares the Baidu ad contract: an empty View, a Model that requests ads for a source bean,
 * exposes its a_2 object and takes an AdLoadCallback, and an abstract Presenter over both that
 * also exposes the a_2 object.
 */
package com.seldeno.next.ad.baidu.contract;

import android.content.Context;

import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.callback.AdLoadCallback;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.baidu.a.a.a_2;

/**
 * 百度广告基础协议接口
 */

public interface BaiduAdContract {
    interface View {

    }

    interface Model extends BaseModel {
        /**
         * 请求广告信息
         */
        void requestForAdInfo(Context context, AdSourceBean bean);

        a_2 getBaiduNative();

        void setOnAdLoadCallback(AdLoadCallback callback);
    }

    abstract class Presenter extends BasePresenter<View, Model>{
        public abstract a_2 getBaiduNative();
    }
}
