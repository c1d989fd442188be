/*
 * Declares the contract for loading GDT native ads: an empty view, an abstract presenter bound to
 * that view and model, and a model that starts a request and reports through a callback.
 */
package com.seldeno.next.ad.gdt.contract;

import android.content.Context;

import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.callback.AdLoadCallback;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

public interface GdtAdContract {

    interface View {

    }

    abstract class Presenter extends BasePresenter<View, Model> {

    }

    /**
     * Set the callback before requesting, because the model delivers results only through it.
     */
    interface Model extends BaseModel {
        /**
         * 请求广点通广告的数据
         */
        void requestForAdInfo(Context context, AdSourceBean adSourceBean);

        /**
         * 设置监听回调
         */
        void setOnAdLoadCallback(AdLoadCallback callback);
    }
}
