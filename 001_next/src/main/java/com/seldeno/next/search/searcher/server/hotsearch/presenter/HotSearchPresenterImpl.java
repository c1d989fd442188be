/*
 * Fetches the hot search list from the model and hands it to the view, either once on request or
 * repeatedly on an RxJava interval timer. Each timer tick just calls the one-shot request, so both
 * paths share the same subscriber and error handling. Every subscription, the timer's included, is
 * registered with mRxManage.
 */
package com.seldeno.next.search.searcher.server.hotsearch.presenter;

import com.seldeno.next.bean.HotSearchBean;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.search.searcher.server.hotsearch.contract.HotSearchContract;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.TimeUnit;

public class HotSearchPresenterImpl extends HotSearchContract.Presenter {
    /**
     * The running interval subscription, kept so that a later call can dispose it before starting
     * another.
     */
    private Disposable timer;

    @Override
    public void requestLatestHotSearch() {
        // Subscribes anew on each call, so with the timer running every tick adds another
        // subscription to mRxManage. Errors are only logged, and the view keeps the list it last
        // showed.
        mRxManage.add(mModel.getHotSearchData().subscribeWith(new RxSubscriber<List<HotSearchBean>>(mContext, false) {
            @Override
            protected void _onNext(List<HotSearchBean> hotSearches) {
                mView.showHotSearchView(hotSearches);
            }

            @Override
            protected void _onError(String message) {
                LogUtils.loge(message);
            }
        }));
    }

    // One timer per presenter: a second call restarts it. The first tick comes one period later.
    @Override
    public void requestHotSearchEveryMin(long periodSeconds) {
        if (timer != null) {
            timer.dispose();
        }
        timer = Flowable.interval(periodSeconds, periodSeconds, TimeUnit.SECONDS, Schedulers.computation())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long tick) throws Exception {
                        requestLatestHotSearch();
                    }
                });
        mRxManage.add(timer);
    }
}
