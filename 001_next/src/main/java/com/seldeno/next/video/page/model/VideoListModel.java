/*
 * Fetches a video channel's list from the release host, maps the response to beans while caching
 * non-empty batches under a per-category key, and composes the result with RxSchedulers.io_main.
 */
package com.seldeno.next.video.page.model;

import com.seldeno.next.api.Api;
import com.seldeno.next.api.HostType;
import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.common.commonutils.IpUtils;
import com.seldeno.next.news.newspage.model.NewsListModel;
import com.seldeno.next.video.page.contract.VideoListContract;

import io.reactivex.Flowable;

import java.util.List;

public class VideoListModel implements VideoListContract.Model {

    /**
     * 非空的一批存为 video_cache_key+分类，VideoFragment 从这里读首屏缓存
     */
    @Override
    public Flowable<List<NewsMixedBean>> getVideoListData(String category) {
        // The cache key is "video_cache_key" followed by the category, so category "video" gives
        // "video_cache_keyvideo"; the host IP goes with every request.
        return Api.getDefault(HostType.RELEASE_HOST)
                .getVideoTabList(Api.getCacheControl(), category, "0", 0, IpUtils.GetHostIp())
                .map(NewsListModel.toList("video_cache_key" + category))
                .compose(RxSchedulers.<List<NewsMixedBean>>io_main());
    }
}
