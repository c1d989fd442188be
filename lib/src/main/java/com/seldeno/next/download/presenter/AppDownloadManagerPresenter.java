/*
 * Loads in-progress downloads for the download manager view by subscribing to the model's Flowable
 * with an RxSubscriber. It shows loading on start, hands each emitted list to the view and then
 * stops loading, and passes error messages to the view.
 */
package com.seldeno.next.download.presenter;

import com.seldeno.next.common.R;
import com.seldeno.next.download.bean.DownloadItem;
import com.seldeno.next.download.contract.AppDownloadManagerContract;
import com.seldeno.next.common.baserx.RxSubscriber;

import java.util.List;

public class AppDownloadManagerPresenter extends AppDownloadManagerContract.Presenter {

    @Override
    public void loadDownloadAppsRequest() {
        mRxManage.add(mModel.loadDownloadingApps()
                .subscribeWith(new RxSubscriber<List<DownloadItem>>(mContext, false) {
                    @Override
                    protected void onStart() {
                        super.onStart();
                        mView.showLoading(mContext.getString(R.string.loading));
                    }

                    @Override
                    protected void _onNext(List<DownloadItem> list) {
                        mView.returnDownloadingApps(list);
                        // stopLoading comes after delivery, so the loading tip stays up until the
                        // list has been handed over. On error it is not stopped here.
                        mView.stopLoading();
                    }

                    @Override
                    protected void _onError(String message) {
                        mView.showErrorTip(message);
                    }
                }));
    }


}
