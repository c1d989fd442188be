/*
 * Passes the view's history actions to the model and delivers the stored history back to the view
 * on the main thread. Writes go straight to the model with no callback; only the read involves the
 * view.
 */
package com.seldeno.next.search.searcher.client.history.presenter;

import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.search.searcher.client.history.contract.SearchHistoryContract;

import io.reactivex.android.schedulers.AndroidSchedulers;

import java.util.List;

public class SearchHistoryPresenterImpl extends SearchHistoryContract.Presenter {

    @Override
    public void getSearchHistory() {
        // The model already subscribes on the single scheduler; observeOn moves the result to the
        // main thread before showSearchHistory runs.
        mRxManage.add(mModel.getSearchHistory().observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new RxSubscriber<List<BaseSearchBean>>(mContext, false) {
                    @Override
                    protected void _onNext(List<BaseSearchBean> histories) {
                        mView.showSearchHistory(histories);
                    }

                    @Override
                    protected void _onError(String message) {
                        // A failed read is only logged, so the view keeps whatever it was showing.
                        LogUtils.loge(message);
                    }
                }));
    }

    @Override
    public void saveSearchHistory(String word) {
        // A later getSearchHistory call includes this word, because both tasks run in order on the
        // model's single thread.
        mModel.saveSearchHistory(word);
    }

    // The view hides the section itself before calling this, so only the table is cleared here.
    @Override
    public void clearSearchHistory() {
        mModel.clearSearchHistory();
    }

    @Override
    public void clearSpecificHistory(String word) {
        mModel.clearSpecificHistory(word);
    }
}
