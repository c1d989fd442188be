/*
 * Requests the switch configuration for packageName from the release host, using the shared cache
 * control and the io_main transformer, and returns the ConfigBean stream unchanged.
 */
package com.seldeno.next.ui.init.model;

import com.seldeno.next.api.Api;
import com.seldeno.next.api.HostType;
import com.seldeno.next.bean.ConfigBean;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.ui.init.contract.InitContract;

import io.reactivex.Flowable;

public class InitModel implements InitContract.Model {

    @Override
    public Flowable<ConfigBean> requestSwitchState(String packageName) {
        return Api.getDefault(HostType.RELEASE_HOST)
                .getConfigValue(Api.getCacheControl(), packageName)
                .compose(RxSchedulers.<ConfigBean>io_main());
    }
}
