/*
 * Runs the app detail request and drives the View's loading state. Loading shows when the
 * subscriber starts; on data, the list is delivered before loading stops.
 */
package com.seldeno.next.search.other.presenter;

import com.seldeno.next.bean.AppDetailData;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.search.other.contract.AppDetailContract;

import java.util.List;

public class AppDetailPresenter extends AppDetailContract.Presenter {

    @Override
    public void getAppDetailInfoDataRequest(String packageName, String source, String classCode, String pageNum) {
        // Registered with mRxManage, so it is held with the presenter's other subscriptions.
        mRxManage.add(mModel.getAppDetailInfoData(packageName, source, classCode, pageNum)
                .subscribeWith(new RxSubscriber<List<AppDetailData.AppDetailEntity>>(mContext, false) {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        mView.showLoading("");
                    }

                    @Override
                    protected void _onNext(List<AppDetailData.AppDetailEntity> apps) {
                        mView.returnAppDetailInfoData(apps);
                        mView.stopLoading();
                    }

                    @Override
                    protected void _onError(String message) {
                        // Failures arrive here as a message string from RxSubscriber and are shown
                        // with showErrorTip.
                        mView.showErrorTip(message);
                    }
                }));
    }
}
