/*
 * Defines fetching hot search words: the model returns them as a Flowable, and the presenter
 * offers a one-off request and a periodic one, both of which feed the view.
 */
package com.seldeno.next.search.searcher.server.hotsearch.contract;

import com.seldeno.next.bean.HotSearchBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

import io.reactivex.Flowable;

import java.util.List;

/**
 * 热搜词（news/GetHotRecommends），页面可见时定时刷新
 */
public interface HotSearchContract {

    interface View {
        void showHotSearchView(List<HotSearchBean> hotSearches);
    }

    interface Model extends BaseModel {
        Flowable<List<HotSearchBean>> getHotSearchData();
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void requestLatestHotSearch();

        /** 每隔 periodSeconds 秒请求一次，onDestroy 时停止 */
        public abstract void requestHotSearchEveryMin(long periodSeconds);
    }
}
