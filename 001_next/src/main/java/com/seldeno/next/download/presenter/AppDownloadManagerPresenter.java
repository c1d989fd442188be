package com.seldeno.next.download.presenter;

import com.seldeno.next.R;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.download.bean.DownloadItem;
import com.seldeno.next.download.contract.AppDownloadManagerContract;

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
                        mView.stopLoading();
                        mView.returnDownloadingApps(list);
                    }

                    @Override
                    protected void _onError(String message) {
                        mView.showErrorTip(message);
                    }
                }));
    }
}
