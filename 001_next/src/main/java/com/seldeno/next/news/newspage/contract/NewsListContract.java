/*
 * Declares the news list screen's roles. The Model fetches a category's news or the video index.
 * The Presenter requests them, inserts ads and hands the list to the View, which can also scroll
 * itself to the top.
 */
package com.seldeno.next.news.newspage.contract;

import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.seldeno.next.common.base.BaseView;

import io.reactivex.Flowable;

import java.util.List;

/**
 * 新闻列表
 */
public interface NewsListContract {

    interface Model extends BaseModel {
        /**
         * 分类的下一批新闻（news/get）
         */
        Flowable<List<NewsMixedBean>> getNewsListData(String category);

        /**
         * 视频首页（/video/index）
         */
        Flowable<List<NewsMixedBean>> getVideoListData();
    }

    interface View extends BaseView {
        void returnNewsListData(List<NewsMixedBean> data);

        void scrollToTop(boolean animation);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        /**
         * Both request methods take the same category and isVideo arguments, so a caller can pick
         * either one with the same call shape.
         */
        public abstract void getNewsListDataRequest(String category, boolean isVideo);

        public abstract void getVideoListDataRequest(String category, boolean isVideo);

        /**
         * 按广告配置把广告插进列表
         */
        public abstract List<NewsMixedBean> handleForInsertAd(List<NewsMixedBean> newsList);
    }
}
