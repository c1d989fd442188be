/*
 * Asks the model for the latest engines and passes a non-empty list to the view's saveEngineData;
 * failures are only logged.
 */
package com.seldeno.next.search.searcher.server.engine.presenter;

import com.seldeno.next.bean.EngineListBean;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.search.searcher.server.engine.contract.EngineContract;

import java.util.List;

public class EnginePresenterImpl extends EngineContract.Presenter {

    // An empty or failed answer keeps the engines saved before.
    @Override
    public void getLatestEngineData() {
        mRxManage.add(mModel.getLatestEngineData().subscribeWith(new RxSubscriber<List<EngineListBean.EngineBean>>(mContext, false) {
            @Override
            protected void _onNext(List<EngineListBean.EngineBean> engines) {
                // The model maps a missing data field to an empty list, so engines is not null
                // here.
                if (engines.size() > 0) {
                    mView.saveEngineData(engines);
                }
            }

            @Override
            protected void _onError(String message) {
                LogUtils.loge(message);
            }
        }));
    }
}
