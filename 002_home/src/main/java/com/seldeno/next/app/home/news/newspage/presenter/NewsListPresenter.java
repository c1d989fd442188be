/*
 * Issues one news page request through the model and passes the outcome to the view: a loading tip
 * when the subscriber starts, the items and then stopLoading on success, and an error tip on
 * failure. Each subscription is added to mRxManage.
 */
package com.seldeno.next.app.home.news.newspage.presenter;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.bean.SearchNewsBean;
import com.seldeno.next.app.home.news.newspage.contract.NewsListContract;
import com.seldeno.next.common.baserx.RxSubscriber;

import java.util.List;

public class NewsListPresenter extends NewsListContract.Presenter {

    @Override
    public void getNewsListDataRequest(String page, String num, String newsType) {
        mRxManage.add(mModel.getNewsListData(page, num, newsType).
                subscribeWith(new RxSubscriber<List<SearchNewsBean.NewsBean>>(mContext, false) {
            @Override
            protected void onStart() {
                super.onStart();
                mView.showLoading(NewsListPresenter.this.mContext.getString(R.string.loading));
            }

            @Override
            protected void _onNext(List<SearchNewsBean.NewsBean> list) {
                // Items reach the view before stopLoading, so the list is already filled or
                // extended when the tip and menu indicators are cleared.
                mView.returnNewsListData(list);
                mView.stopLoading();
            }
            @Override
            protected void _onError(String message) {
                // stopLoading is not called on failure; showErrorTip clears the indicators itself.
                mView.showErrorTip(message);
            }
        }));
    }
}
