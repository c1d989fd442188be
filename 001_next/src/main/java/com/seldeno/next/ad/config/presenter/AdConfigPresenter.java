/*
 * Asks the ad config model for a list of AdConfigBean entries for a name and sends the result to
 * the view. A list goes to saveAdConfigInfo; any error instead reports failure along with whether
 * this was the first request.
 */
package com.seldeno.next.ad.config.presenter;

import com.seldeno.next.ad.config.contract.AdConfigContract;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.common.baserx.RxSubscriber;

import java.util.List;

public class AdConfigPresenter extends AdConfigContract.Presenter{
    @Override
    public void requestForAdConfigInfo(String usedrawerName, final boolean isFirstRequest) {
        // The subscription is added to mRxManage rather than held here; the false flag goes to
        // RxSubscriber unchanged.
        mRxManage.add(((AdConfigContract.Model)mModel).requestForAdConfig(usedrawerName).subscribeWith(new RxSubscriber<List<AdConfigBean>>(mContext,false) {
            @Override
            protected void onStart() {
                super.onStart();
            }

            @Override
            protected void _onNext(List<AdConfigBean> bean) {
                mView.saveAdConfigInfo(bean);
            }

            @Override
            protected void _onError(String message) {
                // The error message is dropped, so the view learns only the isFirstRequest flag.
                mView.getAdConfigFailed(isFirstRequest);
            }
        }));
    }
}
