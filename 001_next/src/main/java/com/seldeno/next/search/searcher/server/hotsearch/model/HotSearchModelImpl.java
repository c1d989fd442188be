/*
 * Requests the hot search list from the release host with Api.getCacheControl() and applies
 * RxSchedulers.io_main, so callers get the results without setting up their own schedulers.
 */
package com.seldeno.next.search.searcher.server.hotsearch.model;

import com.seldeno.next.api.Api;
import com.seldeno.next.api.HostType;
import com.seldeno.next.bean.HotSearchBean;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.search.searcher.server.hotsearch.contract.HotSearchContract;

import io.reactivex.Flowable;

import java.util.List;

public class HotSearchModelImpl implements HotSearchContract.Model {

    @Override
    public Flowable<List<HotSearchBean>> getHotSearchData() {
        return Api.getDefault(HostType.RELEASE_HOST).getHotSearchData(Api.getCacheControl())
                .compose(RxSchedulers.<List<HotSearchBean>>io_main());
    }
}
