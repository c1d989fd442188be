/*
 * Supplies the Model's ad-config stream by calling the shared RELEASE_HOST API service with cache
 * control and thread scheduling attached.
 */
package com.seldeno.next.ad.config.model;

import com.seldeno.next.ad.config.contract.AdConfigContract;
import com.seldeno.next.api.Api;
import com.seldeno.next.api.HostType;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.common.baserx.RxSchedulers;

import io.reactivex.Flowable;

import java.util.List;

public class AdConfigModel implements AdConfigContract.Model {

    /**
     * name 为 null 时取全部配置
     */
    @Override
    public Flowable<List<AdConfigBean>> requestForAdConfig(String name) {
        // The cache-control value is read once, when this method is called, so it reflects the
        // network state at that moment rather than when the request runs.
        return Api.getDefault(HostType.RELEASE_HOST)
                .requestForAdConfig(Api.getCacheControl(), name)
                .compose(RxSchedulers.<List<AdConfigBean>>io_main());
    }
}
