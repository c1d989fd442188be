/*
 * Fetches the mixed news list for a channel from the release host and turns the response into a
 * list of news beans.
 */
package com.seldeno.next.search.searcher.server.hotnews.model;

import com.seldeno.next.api.Api;
import com.seldeno.next.api.HostType;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.commonutils.IpUtils;
import com.seldeno.next.news.newspage.model.NewsListModel;
import com.seldeno.next.search.searcher.server.hotnews.contract.HotNewsContract;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class HotNewsModel implements HotNewsContract.Model {

    // Each call gets the channel's next batch, so "换一换" shows other news.
    @Override
    public Flowable<List<NewsMixedListBean.NewsMixedBean>> getHotNewsList(String channel) {
        // Only subscribeOn(io) is set here; the presenter chooses the threads for processing and
        // for delivery.
        return Api.getDefault(HostType.RELEASE_HOST)
                .getMixedNewsList(Api.getCacheControl(), channel, "0", 0, IpUtils.GetHostIp())
                .map(NewsListModel.toList(null)).subscribeOn(Schedulers.io());
    }
}
