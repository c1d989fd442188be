/*
 * Fetches a channel's mixed news from the release host and unwraps the response to its item list,
 * leaving sorting, ad insertion and trimming to the presenter.
 */
package com.seldeno.next.pushnews.model;

import com.seldeno.next.api.Api;
import com.seldeno.next.api.HostType;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.commonutils.IpUtils;
import com.seldeno.next.pushnews.contract.PushNewsContract;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class PushNewsModel implements PushNewsContract.Model {

    @Override
    public Flowable<List<NewsMixedListBean.NewsMixedBean>> getPushNewsList(String channel) {
        // The map keeps only getData(), so a null data field makes RxJava 2 signal an error
        // instead of an item; subscribeOn(io) runs the request off the caller's thread.
        return Api.getDefault(HostType.RELEASE_HOST)
            .getMixedNewsList(Api.getCacheControl(), channel, "0", 0, IpUtils.GetHostIp())
            .map(new Function<NewsMixedListBean, List<NewsMixedListBean.NewsMixedBean>>() {
                @Override
                public List<NewsMixedListBean.NewsMixedBean> apply(NewsMixedListBean newsMixedListBean) throws Exception {
                    return newsMixedListBean.getData();
                }
            }).subscribeOn(Schedulers.io());
    }
}
