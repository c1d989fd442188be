/*
 * Requests an app's detail list from the model and drives the view. A loading message is shown
 * when the subscription starts. On success the list goes to the view and loading stops; on failure
 * an error tip is shown. The subscription is registered with mRxManage.
 */
package com.seldeno.next.app.home.search.server.presenter;

import com.seldeno.next.app.home.R;
import com.seldeno.next.bean.AppDetailData;
import com.seldeno.next.app.home.search.server.contract.AppDetailContract;
import com.seldeno.next.common.baserx.RxSubscriber;

import java.util.List;

public class AppDetailPresenter extends AppDetailContract.Presenter {


    @Override
    public void getAppDetailInfoDataRequest(String packName, String source, String classCode, String pageNum) {

        mRxManage.add(mModel.getAppDetailInfoData(packName, source, classCode, pageNum).subscribeWith(new RxSubscriber<List<AppDetailData.AppDetailEntity>>(mContext, false) {
            @Override
            protected void onStart() {
                super.onStart();
                mView.showLoading(mContext.getString(R.string.loading));
            }

            @Override
            protected void _onNext(List<AppDetailData.AppDetailEntity> appDetailEntities) {
                // stopLoading is called only on success; the error path shows the tip and does not
                // call stopLoading.
                mView.returnAppDetailInfoData(appDetailEntities);
                mView.stopLoading();
            }

            @Override
            protected void _onError(String message) {
                mView.showErrorTip(message);
            }
        }));
    }
}
