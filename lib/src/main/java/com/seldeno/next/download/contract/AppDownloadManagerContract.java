/*
 * Defines the download manager screen's roles: the model supplies a Flowable of in-progress
 * download items, the presenter's loadDownloadAppsRequest starts the load, and the view receives
 * the result through returnDownloadingApps.
 */
package com.seldeno.next.download.contract;

import com.seldeno.next.download.bean.DownloadItem;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.seldeno.next.common.base.BaseView;

import io.reactivex.Flowable;

import java.util.List;

public interface AppDownloadManagerContract {

    interface Model extends BaseModel {

        Flowable<List<DownloadItem>> loadDownloadingApps();

    }

    interface View extends BaseView {

        void returnDownloadingApps(List<DownloadItem> list);

    }

    abstract class Presenter extends BasePresenter<AppDownloadManagerContract.View, AppDownloadManagerContract.Model> {

        public abstract void loadDownloadAppsRequest();

    }

}
