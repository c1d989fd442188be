/*
 * Requests news for a keyword from the release host with a page size of PAGE_SIZE. It converts the
 * response with the news list model's mapping, passed null, and then applies the shared io_main
 * scheduler transformer.
 */
package com.seldeno.next.search.searcher.server.newstopics.model;

import com.seldeno.next.api.Api;
import com.seldeno.next.api.HostType;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.news.newspage.model.NewsListModel;
import com.seldeno.next.search.searcher.server.newstopics.contract.NewsTopicsContract;

import io.reactivex.Flowable;

import java.util.List;

public class NewsTopicsModel implements NewsTopicsContract.Model {
    private static final int PAGE_SIZE = 20;

    @Override
    public Flowable<List<NewsMixedListBean.NewsMixedBean>> getNewsTopics(String keyword) {
        return Api.getDefault(HostType.RELEASE_HOST).getNewsTopics(Api.getCacheControl(), keyword, PAGE_SIZE)
                .map(NewsListModel.toList(null)).compose(RxSchedulers.<List<NewsMixedListBean.NewsMixedBean>>io_main());
    }
}
