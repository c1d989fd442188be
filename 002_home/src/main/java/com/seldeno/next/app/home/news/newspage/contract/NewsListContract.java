/*
 * Declares the three roles of the news list screen: a Model that fetches one page of news items as
 * a Flowable, a View that receives the items and scrolls to the top, and a Presenter bound to both
 * that issues the page request.
 */
package com.seldeno.next.app.home.news.newspage.contract;

import com.seldeno.next.app.home.bean.SearchNewsBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.seldeno.next.common.base.BaseView;

import io.reactivex.Flowable;

import java.util.List;

public interface NewsListContract {

    interface Model extends BaseModel {
        Flowable<List<SearchNewsBean.NewsBean>> getNewsListData(String start, String num, String newsType);

    }

    interface View extends BaseView {
        void returnNewsListData(List<SearchNewsBean.NewsBean> list);
        void scrollToTop(boolean isCollapsed);
    }

    abstract class Presenter extends BasePresenter<NewsListContract.View, NewsListContract.Model> {
        public abstract void getNewsListDataRequest(String page, String num, String newsType);
    }
}
