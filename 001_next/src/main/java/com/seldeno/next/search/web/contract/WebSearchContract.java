/*
 * Declares the roles behind the detail page's reading history and favorites. Each Model call
 * returns a Boolean Flowable keyed by a news bean or its nid. The Presenter turns these into View
 * callbacks: a tip text for adding, a flag for the collected check and a flag for removal.
 */
package com.seldeno.next.search.web.contract;

import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

import io.reactivex.Flowable;

/**
 * 详情页：阅读历史、收藏状态、收藏和取消收藏
 */
public interface WebSearchContract {

    interface Model extends BaseModel {
        Flowable<Boolean> insertHistoryNewsData(NewsMixedBean bean);

        Flowable<Boolean> isNewsDataCollected(String nid);

        Flowable<Boolean> insertCollectNewsData(NewsMixedBean bean);

        Flowable<Boolean> removeCollectedNews(String nid);
    }

    interface View {
        /** 收藏结果的提示文字 */
        void insertResultCallback(String msg);

        void returnIsNewsDataCollected(boolean collected);

        void removeResultCallback(boolean result);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void requestInsertHistoryNewsData(NewsMixedBean bean);

        public abstract void requestNewsDataIsCollected(String nid);

        public abstract void requestInsertCollectNewsData(NewsMixedBean bean);

        public abstract void requestRemoveCollectedNews(String nid);
    }
}
