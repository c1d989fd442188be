/*
 * Defines the dynamic ad-config contract. The Presenter asks the Model for a Flowable of config
 * beans by name, then passes the list to the View to save it, or reports a failure along with a
 * hint on whether to retry.
 */
package com.seldeno.next.ad.config.contract;

import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

import io.reactivex.Flowable;

import java.util.List;

/**
 * 动态广告配置
 */
public interface AdConfigContract {

    interface View {
        void saveAdConfigInfo(List<AdConfigBean> data);

        /**
         * needRetry：首次请求（本地无缓存配置）失败时为 true
         */
        void getAdConfigFailed(boolean needRetry);
    }

    interface Model extends BaseModel {
        Flowable<List<AdConfigBean>> requestForAdConfig(String name);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void requestForAdConfigInfo(String name, boolean isFirstRequest);
    }
}
