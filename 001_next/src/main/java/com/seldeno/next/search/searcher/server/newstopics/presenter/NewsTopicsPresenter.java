/*
 * Runs one news topic request per call and drives the view's loading state around it.
 */
package com.seldeno.next.search.searcher.server.newstopics.presenter;

import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.search.searcher.server.newstopics.contract.NewsTopicsContract;

import java.util.List;

public class NewsTopicsPresenter extends NewsTopicsContract.Presenter {

    @Override
    public void getNewsTopicsRequest(String keyword) {
        mRxManage.add(mModel.getNewsTopics(keyword).subscribeWith(new RxSubscriber<List<NewsMixedListBean.NewsMixedBean>>(mContext, false) {
            @Override
            protected void onStart() {
                super.onStart();
                // Shown when the subscription starts and before any data arrives, so the page
                // reads as loading on every reload too.
                mView.showLoading("");
            }

            @Override
            protected void _onNext(List<NewsMixedListBean.NewsMixedBean> newsList) {
                // stopLoading comes before returnNewsTopics, so the view can still replace the
                // finished state with an empty-list tip.
                mView.stopLoading();
                mView.returnNewsTopics(newsList);
            }

            @Override
            protected void _onError(String message) {
                mView.showErrorTip(message);
            }
        }));
    }
}
