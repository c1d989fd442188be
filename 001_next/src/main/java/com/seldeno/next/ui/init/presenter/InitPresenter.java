package com.seldeno.next.ui.init.presenter;

import com.seldeno.next.bean.ConfigBean;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.ui.init.contract.InitContract;

public class InitPresenter extends InitContract.presenter {

    @Override
    public void requstSwitchState(String packageName) {
        // Added to mRxManage so it is released with the presenter's other subscriptions. The
        // result is ignored and errors are only logged.
        mRxManage.add(mModel.requstSwitchState(packageName).subscribeWith(new RxSubscriber<ConfigBean>(mContext,false) {

            @Override
            protected void _onNext(ConfigBean configBean) {

            }

            @Override
            protected void _onError(String message) {
                LogUtils.loge(message);
            }
        }));
    }
}
