/*
 * Defines fetching hot news for a channel: the model returns the raw news list as a Flowable, the
 * presenter orders and trims it, and the view receives the final rows.
 */
package com.seldeno.next.search.searcher.server.hotnews.contract;

import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

import io.reactivex.Flowable;

import java.util.List;

/**
 * 搜索页的热点新闻：频道新闻取前几条，按 hot_news_ad_config 插一条广告
 */
public interface HotNewsContract {

    interface Model extends BaseModel {
        Flowable<List<NewsMixedListBean.NewsMixedBean>> getHotNewsList(String channel);
    }

    interface View {
        void returnHotNewsList(List<NewsMixedListBean.NewsMixedBean> newsList);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void requestHotNewsList(String channel);
    }
}
