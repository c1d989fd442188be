/*
 * Declares the view, model and presenter roles for keyword suggestions. The model answers a
 * keyword with search beans from the network or from a local hot word table, and it refreshes that
 * table. The presenter picks the source and orders the results, and the view only receives the
 * final list.
 */
package com.seldeno.next.search.searcher.server.netsearch.contract;

import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.OffLineMatchedBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

import io.reactivex.Flowable;

import java.util.List;

/**
 * 输入联想：有网时在线查热词和应用（Search/GetLikePromptList），没网时查离线热词表（Search/GetPromptList 下发）
 */
public interface NetSearchContract {

    interface View {
        void showMatchedHotAndAppData(List<BaseSearchBean> beans);
    }

    interface Model extends BaseModel {
        Flowable<List<BaseSearchBean>> querySearchHotOnlineData(String keyword);

        Flowable<List<BaseSearchBean>> querySearchHotOfflineData(String keyword);

        /** 带上次的 ConfigJson 请求还没有的离线热词 */
        Flowable<OffLineMatchedBean> updateSearchHotOfflineData();

        /**
         * Persists one update response; the presenter calls it with each value that
         * updateSearchHotOfflineData emits.
         */
        void saveUpdateOfflineData(OffLineMatchedBean data);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void updateSearchHotOfflineData();

        public abstract void querySearchHotAndAppData(String keyword);

        /** 合并本地应用与匹配结果，再排上两个入口，见实现 */
        public abstract List<BaseSearchBean> getSortedSearchList(List<BaseSearchBean> localList,
                List<BaseSearchBean> matchedList, List<BaseSearchBean> entrances);
    }
}
