/*
 * Declares the push-news contract: a model that streams a channel's mixed news items, a view that
 * receives the final list, and a presenter base that links the two.
 */
package com.seldeno.next.pushnews.contract;

import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

import io.reactivex.Flowable;

import java.util.List;

public interface PushNewsContract {

    interface Model extends BaseModel {
        Flowable<List<NewsMixedListBean.NewsMixedBean>> getPushNewsList(String channel);
    }

    interface View{
        void returnPushNewsList(List<NewsMixedListBean.NewsMixedBean> list);
    }

    abstract class Presenter extends BasePresenter<View,Model> {

        public abstract void requestPushNewsList(String channel);
    }
}
