/*
 * Subscribes to the model's website groups and keeps the subscription in mRxManage. The view shows
 * a loading message when the subscription starts, gets the list and then a stop-loading call on
 * success, and gets the error message on failure.
 */
package com.seldeno.next.app.home.website.presenter;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.bean.CommonWebsiteBean;
import com.seldeno.next.app.home.website.contract.CommonWebsiteContract;
import com.seldeno.next.common.baserx.RxSubscriber;

import java.util.List;

public class CommonWebsitePresenter extends CommonWebsiteContract.Presenter {

    @Override
    public void getCommonWebsiteData() {
        mRxManage.add(mModel.getCommonWebsiteData()
                .subscribeWith(new RxSubscriber<List<CommonWebsiteBean.GroupBean>>(mContext, false) {
            @Override
            protected void onStart() {
                super.onStart();
                // This runs at subscription, before any data arrives.
                mView.showLoading(mContext.getString(R.string.loading));
            }

            @Override
            protected void _onNext(List<CommonWebsiteBean.GroupBean> list) {
                // The list is shown before stopLoading, so the loading view is removed only after
                // the groups are on screen.
                mView.showCommonWebsite(list);
                mView.stopLoading();
            }

            @Override
            protected void _onError(String message) {
                mView.showErrorTip(message);
            }
        }));
    }
}
