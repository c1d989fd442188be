/*
 * Requests the engine list from the release host and unwraps it to its data list.
 */
package com.seldeno.next.search.searcher.server.engine.model;

import com.seldeno.next.api.Api;
import com.seldeno.next.api.HostType;
import com.seldeno.next.bean.EngineListBean;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.search.searcher.server.engine.contract.EngineContract;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class EngineModelImpl implements EngineContract.Model {

    @Override
    public Flowable<List<EngineListBean.EngineBean>> getLatestEngineData() {
        // RxSchedulers.io_main is applied here, so the presenter subscribes without adding its own
        // schedulers.
        return Api.getDefault(HostType.RELEASE_HOST).getLatestEngineData(Api.getCacheControl())
                .map(new Function<EngineListBean, List<EngineListBean.EngineBean>>() {
                    @Override
                    public List<EngineListBean.EngineBean> apply(EngineListBean bean) throws Exception {
                        // A null data field becomes an empty list, so subscribers can check the
                        // size without testing for null.
                        return bean.getData() == null ? new ArrayList<EngineListBean.EngineBean>() : bean.getData();
                    }
                }).compose(RxSchedulers.<List<EngineListBean.EngineBean>>io_main());
    }
}
