/*
 * Declares the app detail roles. The Model fetches one page of apps for a package, source, class
 * code and page number; the Presenter requests it and passes the list to the View.
 */
package com.seldeno.next.search.other.contract;

import com.seldeno.next.bean.AppDetailData;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.seldeno.next.common.base.BaseView;

import io.reactivex.Flowable;

import java.util.List;

/**
 * 应用详情（App/GetDetail）：所查的应用在前，同类应用在后，按页取
 */
public interface AppDetailContract {

    interface View extends BaseView {
        void returnAppDetailInfoData(List<AppDetailData.AppDetailEntity> apps);
    }

    interface Model extends BaseModel {
        Flowable<List<AppDetailData.AppDetailEntity>> getAppDetailInfoData(String packageName, String source, String classCode, String pageNum);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void getAppDetailInfoDataRequest(String packageName, String source, String classCode, String pageNum);
    }
}
