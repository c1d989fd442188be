/*
 * Fetches a news category or the video index from the API and turns each response into a plain
 * list with toList. News requests cache a non-empty batch in PrefsUtil under a key built from the
 * category. Video requests pass null as the key, so they are never cached.
 */
package com.seldeno.next.news.newspage.model;

import com.seldeno.next.api.Api;
import com.seldeno.next.api.HostType;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.common.commonutils.IpUtils;
import com.seldeno.next.common.commonutils.JsonUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.news.newspage.contract.NewsListContract;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

public class NewsListModel implements NewsListContract.Model {

    @Override
    public Flowable<List<NewsMixedBean>> getNewsListData(String category) {
        return Api.getDefault(HostType.RELEASE_HOST)
                .getMixedNewsList(Api.getCacheControl(), category, "0", 0, IpUtils.GetHostIp())
                .map(toList("news_cache_key" + category))
                .compose(RxSchedulers.<List<NewsMixedBean>>io_main());
    }

    @Override
    public Flowable<List<NewsMixedBean>> getVideoListData() {
        return Api.getDefault(HostType.RELEASE_HOST)
                .getVideoList(Api.getCacheControl(), IpUtils.GetHostIp())
                .map(toList(null))
                .compose(RxSchedulers.<List<NewsMixedBean>>io_main());
    }

    /**
     * 取出 data（没有时为空表）；cacheKey 不为 null 时把非空的一批存为该分类的首屏缓存
     */
    public static Function<NewsMixedListBean, List<NewsMixedBean>> toList(final String cacheKey) {
        return new Function<NewsMixedListBean, List<NewsMixedBean>>() {
            @Override
            public List<NewsMixedBean> apply(NewsMixedListBean bean) throws Exception {
                // A null data field becomes a fresh empty list, so downstream code never sees
                // null; otherwise the response's own list is returned as is.
                List<NewsMixedBean> data = bean.getData() == null ? new ArrayList<NewsMixedBean>() : bean.getData();
                // An empty batch is not written, so the last non-empty batch for the category
                // stays cached.
                if (cacheKey != null && !data.isEmpty()) {
                    PrefsUtil.getInstance().putString(cacheKey, JsonUtils.toJson(data));
                }
                return data;
            }
        };
    }
}
