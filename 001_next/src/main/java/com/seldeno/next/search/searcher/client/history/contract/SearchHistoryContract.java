/*
 * Defines how the search page reads, saves, clears and deletes its search history. The model
 * returns history as a Flowable and performs writes without reporting a result, and the presenter
 * mirrors each model operation.
 */
package com.seldeno.next.search.searcher.client.history.contract;

import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

import io.reactivex.Flowable;

import java.util.List;

/**
 * 搜索历史：读出、保存、清空、删除一条
 */
public interface SearchHistoryContract {

    interface View {
        /** 最早的在前，页面自己倒过来显示 */
        void showSearchHistory(List<BaseSearchBean> histories);

        void clearSearchHistory();
    }

    interface Model extends BaseModel {
        Flowable<List<BaseSearchBean>> getSearchHistory();

        /**
         * Writes return nothing; a caller sees the change only by calling getSearchHistory again.
         */
        void saveSearchHistory(String word);

        void clearSearchHistory();

        void clearSpecificHistory(String word);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void getSearchHistory();

        public abstract void saveSearchHistory(String word);

        public abstract void clearSearchHistory();

        public abstract void clearSpecificHistory(String word);
    }
}
