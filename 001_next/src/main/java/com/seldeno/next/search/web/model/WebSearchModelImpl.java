/*
 * Delegates each history and favorite operation to the NewsHistoryManager singleton and applies
 * the shared io_main transformer to the resulting Flowable. The presenter therefore gets the
 * Boolean results without scheduling anything itself. No state is kept here, and nid identifies a
 * news item for the check and for removal.
 */
package com.seldeno.next.search.web.model;

import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.database.NewsHistoryManager;
import com.seldeno.next.search.web.contract.WebSearchContract;

import io.reactivex.Flowable;

public class WebSearchModelImpl implements WebSearchContract.Model {

    @Override
    public Flowable<Boolean> insertHistoryNewsData(NewsMixedBean bean) {
        return NewsHistoryManager.getSingleton().insertHistoryNews(bean).compose(RxSchedulers.<Boolean>io_main());
    }

    @Override
    public Flowable<Boolean> isNewsDataCollected(String nid) {
        return NewsHistoryManager.getSingleton().isNewsCollected(nid).compose(RxSchedulers.<Boolean>io_main());
    }

    @Override
    public Flowable<Boolean> insertCollectNewsData(NewsMixedBean bean) {
        return NewsHistoryManager.getSingleton().insertCollectNews(bean).compose(RxSchedulers.<Boolean>io_main());
    }

    @Override
    public Flowable<Boolean> removeCollectedNews(String nid) {
        return NewsHistoryManager.getSingleton().removeCollectedNews(nid).compose(RxSchedulers.<Boolean>io_main());
    }
}
