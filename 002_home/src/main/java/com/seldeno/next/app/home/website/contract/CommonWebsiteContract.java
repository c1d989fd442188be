/*
 * Connects the common-website MVP parts: the Model supplies website groups as a Flowable, the
 * Presenter's getCommonWebsiteData requests them, and the View shows the resulting list.
 */
package com.seldeno.next.app.home.website.contract;

import com.seldeno.next.app.home.bean.CommonWebsiteBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.seldeno.next.common.base.BaseView;

import java.util.List;

import io.reactivex.Flowable;

/**
 * 首页常用网址
 */
public interface CommonWebsiteContract {

    interface Model extends BaseModel {
        Flowable<List<CommonWebsiteBean.GroupBean>> getCommonWebsiteData();
    }

    interface View extends BaseView {
        void showCommonWebsite(List<CommonWebsiteBean.GroupBean> list);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void getCommonWebsiteData();
    }
}
