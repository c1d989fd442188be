package com.seldeno.next.ui.init.presenter;

import com.seldeno.next.bean.ConfigBean;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.constants.AppConstants;
import com.seldeno.next.ui.init.contract.InitContract;

public class InitPresenter extends InitContract.presenter {

    @Override
    public void requestSwitchState(String packageName) {
        // Added to mRxManage so it is released with the presenter's other subscriptions. The
        // umeng_share switch is kept for the detail page's share item; errors are only logged.
        mRxManage.add(mModel.requestSwitchState(packageName).subscribeWith(new RxSubscriber<ConfigBean>(mContext,false) {

            @Override
            protected void _onNext(ConfigBean configBean) {
                PrefsUtil.getInstance().putBoolean(AppConstants.SP_UMSHARE_SWITCH_TAG_KEY,
                        Integer.valueOf(1).equals(configBean.getSwitches().get("umeng_share")));
            }

            @Override
            protected void _onError(String message) {
                LogUtils.loge(message);
            }
        }));
    }
}
