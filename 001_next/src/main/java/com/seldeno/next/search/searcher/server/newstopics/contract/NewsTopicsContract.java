/*
 * Declares the roles for the news topic page: the presenter asks the model for news matching a
 * keyword and passes the list to a view that also has BaseView's loading and error methods.
 */
package com.seldeno.next.search.searcher.server.newstopics.contract;

import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.seldeno.next.common.base.BaseView;

import io.reactivex.Flowable;

import java.util.List;

/**
 * 新闻专题：按关键词搜到的新闻（News/search）
 */
public interface NewsTopicsContract {

    interface View extends BaseView {
        void returnNewsTopics(List<NewsMixedListBean.NewsMixedBean> newsList);
    }

    interface Model extends BaseModel {
        Flowable<List<NewsMixedListBean.NewsMixedBean>> getNewsTopics(String keyword);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void getNewsTopicsRequest(String keyword);
    }
}
