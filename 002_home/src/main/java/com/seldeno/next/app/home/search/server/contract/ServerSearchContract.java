/*
 * Declares the contract for server-backed hot search. The model returns offline hot-search matches
 * as an Observable and network matches as a Flowable. It also fetches and stores updated offline
 * data. The view shows one combined list of hot-search and app results.
 */
package com.seldeno.next.app.home.search.server.contract;

import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.OffLineMatchedBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

public interface ServerSearchContract {


    interface Model extends BaseModel {

        Observable<List<BaseSearchBean>> querySearchHotOfflineData(String commond);
        //  从网络上获取热搜数据模型

        Flowable<List<BaseSearchBean>> querySearchHotOnlineData(String keyword);


        Flowable<OffLineMatchedBean> updateSearchHotOfflineData();
        //  更新本地热搜数据模型

        void saveUpdateOfflineData(OffLineMatchedBean data);
        //  存储更新的热搜数据模型
    }

    interface View {

        void showMatchedHotAndAppData(List<BaseSearchBean> dataList);

    }

    public static abstract class Presenter extends BasePresenter<ServerSearchContract.View, ServerSearchContract.Model> {


        // 获取匹配后的热搜和应用列表
        public abstract void querySearchHotAndAppData(String command);

        /**
         * Takes separate hot-search and app lists and returns them as one list of BaseSearchBean.
         */
        public abstract List<BaseSearchBean> getSortedSearchList(List<BaseSearchBean> hotList, List<BaseSearchBean> appList);

        //  更新本地热搜离线文件
        public abstract void updateSearchHotOfflineData();

    }

}
