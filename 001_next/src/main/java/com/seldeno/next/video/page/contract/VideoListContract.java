/*
 * Declares the MVP pieces of one video list page. The Model fetches a channel's next batch as a
 * Flowable, the Presenter requests it and can insert ads into a list, and the View receives the
 * list and can scroll back to the top.
 */
package com.seldeno.next.video.page.contract;

import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.seldeno.next.common.base.BaseView;

import io.reactivex.Flowable;

import java.util.List;

/**
 * 视频列表
 */
public interface VideoListContract {

    interface Model extends BaseModel {
        /**
         * 频道的下一批视频（/video/index）
         */
        Flowable<List<NewsMixedBean>> getVideoListData(String category);
    }

    interface View extends BaseView {
        void returnVideoListData(List<NewsMixedBean> data);

        void scrollToTop(boolean isSmooth);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void getVideoListDataRequest(String category);

        public abstract List<NewsMixedBean> handleForInsertAd(List<NewsMixedBean> newsList);
    }
}
