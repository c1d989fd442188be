/*
 * Subscribes to the model's history and favorite operations and reports each outcome to the view,
 * registering every subscription with mRxManage. Adding a favorite turns the result into a tip
 * string from resources, while checking and removing pass booleans through.
 */
package com.seldeno.next.search.web.presenter;

import com.seldeno.next.R;
import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.search.web.contract.WebSearchContract;

public class WebSearchPresenterImpl extends WebSearchContract.Presenter {

    @Override
    public void requestInsertHistoryNewsData(NewsMixedBean bean) {
        mRxManage.add(mModel.insertHistoryNewsData(bean).subscribeWith(new RxSubscriber<Boolean>(mContext, false) {
            // The history insert has no view callback; a false result is ignored and only errors
            // are logged.
            @Override
            protected void _onNext(Boolean ok) {
            }

            @Override
            protected void _onError(String message) {
                LogUtils.loge("history insert: " + message);
            }
        }));
    }

    @Override
    public void requestNewsDataIsCollected(String nid) {
        mRxManage.add(mModel.isNewsDataCollected(nid).subscribeWith(new RxSubscriber<Boolean>(mContext, false) {
            @Override
            protected void _onNext(Boolean collected) {
                // The view learns the collected state only here; an error just logs and sends no
                // callback.
                mView.returnIsNewsDataCollected(collected);
            }

            @Override
            protected void _onError(String message) {
                LogUtils.loge("collected check: " + message);
            }
        }));
    }

    @Override
    public void requestInsertCollectNewsData(NewsMixedBean bean) {
        mRxManage.add(mModel.insertCollectNewsData(bean).subscribeWith(new RxSubscriber<Boolean>(mContext, false) {
            @Override
            protected void _onNext(Boolean ok) {
                // true shows tip_collected and false shows tip_collected_fail, the same tip an
                // error produces, so the view cannot tell a refusal from a failure.
                mView.insertResultCallback(mContext.getString(ok ? R.string.tip_collected : R.string.tip_collected_fail));
            }

            @Override
            protected void _onError(String message) {
                mView.insertResultCallback(mContext.getString(R.string.tip_collected_fail));
            }
        }));
    }

    @Override
    public void requestRemoveCollectedNews(String nid) {
        mRxManage.add(mModel.removeCollectedNews(nid).subscribeWith(new RxSubscriber<Boolean>(mContext, false) {
            @Override
            protected void _onNext(Boolean ok) {
                mView.removeResultCallback(ok);
            }

            @Override
            protected void _onError(String message) {
                // A failed removal is reported as false, just like a removal the model itself
                // answered with false.
                mView.removeResultCallback(false);
            }
        }));
    }
}
