/*
 * Declares the contract for loading an app's detail entries. The presenter's request takes the
 * same four strings as the model's Flowable query: package name, source, class code and page
 * number. The view receives a list of AppDetailEntity.
 */
package com.seldeno.next.app.home.search.server.contract;

import com.seldeno.next.bean.AppDetailData;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.seldeno.next.common.base.BaseView;

import io.reactivex.Flowable;

import java.util.List;

public class AppDetailContract {

    public interface View extends BaseView {

         void returnAppDetailInfoData(List<AppDetailData.AppDetailEntity> bean);

    }

    public interface Model extends BaseModel {

        Flowable<List<AppDetailData.AppDetailEntity>> getAppDetailInfoData(String packName, String source, String classCode, String pageNum);

    }

    public static abstract class Presenter extends BasePresenter<View, Model> {

        public abstract void getAppDetailInfoDataRequest(String packName, String source, String classCode, String pageNum);

    }
}
