/*
 * Requests one page of news from the home host through the shared Api client, keeps only the
 * response's group list and applies the project's io_main scheduler transformer before handing the
 * Flowable to the presenter.
 */
package com.seldeno.next.app.home.news.newspage.model;

import com.seldeno.next.app.home.api.Api;
import com.seldeno.next.app.home.api.ApiConstants;
import com.seldeno.next.app.home.bean.SearchNewsBean;
import com.seldeno.next.app.home.news.newspage.contract.NewsListContract;
import com.seldeno.next.common.baserx.RxSchedulers;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.List;

public class NewsListModel implements NewsListContract.Model {

    @Override
    public Flowable<List<SearchNewsBean.NewsBean>> getNewsListData(String page, String num, String newsType) {
        return Api.getDefault(ApiConstants.HOME_HOST).getNewsList(Api.getCacheControl(),
                page, num, newsType)
                .map(new Function<SearchNewsBean, List<SearchNewsBean.NewsBean>>() {
                    @Override
                    public List<SearchNewsBean.NewsBean> apply(SearchNewsBean searchNewsBean) throws Exception {
                        // RxJava 2 does not allow map to return null, so a response without a
                        // group reaches the subscriber as an error rather than as an item.
                        return searchNewsBean.getGroup();
                    }
                })
                .compose(RxSchedulers.<List<SearchNewsBean.NewsBean>>io_main());
    }
}
