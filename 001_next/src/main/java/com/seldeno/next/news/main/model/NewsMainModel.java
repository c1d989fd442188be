/*
 * Implements the news home Model over two sources: the remote API for channels and activities, and
 * NewsChannelDao for the local channel table. Each network call builds its request on RELEASE_HOST
 * with Api.getCacheControl() and applies RxSchedulers.io_main(). Table reads sit inside
 * fromCallable, so they start only on subscription. The static channels helper is shared with
 * NewsChannelModel, so both screens read the table the same way.
 */
package com.seldeno.next.news.main.model;

import com.seldeno.next.api.Api;
import com.seldeno.next.api.HostType;
import com.seldeno.next.bean.BaseResponseInfo;
import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.bean.NewsChannelBean.ChannelBean;
import com.seldeno.next.bean.WidgetDataBean;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.database.NewsChannelDao;
import com.seldeno.next.news.main.contract.NewsMainContract;

import io.reactivex.Flowable;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;
import java.util.concurrent.Callable;

/**
 * 频道存本地表（NewsChannelDao），网络请求在 io 线程、结果回主线程
 */
public class NewsMainModel implements NewsMainContract.Model {

    @Override
    public Flowable<NewsChannelBean> requestLatestNewsChannels() {
        return Api.getDefault(HostType.RELEASE_HOST)
                .getNewsChannel(Api.getCacheControl())
                .compose(RxSchedulers.<NewsChannelBean>io_main());
    }

    /**
     * Runs the count on the caller's thread with no scheduler, so a call made on the main thread
     * queries the table there.
     */
    @Override
    public long queryNewsChannelCount() {
        return NewsChannelDao.getInstance().count();
    }

    @Override
    public Observable<List<ChannelBean>> saveLatestNewsChannels(final List<ChannelBean> channels) {
        // Save and query run in one callable, so the emitted list is read back only after the save
        // completes and matches what the table now holds. An exception from either step reaches
        // onError.
        return Observable.fromCallable(new Callable<List<ChannelBean>>() {
            @Override
            public List<ChannelBean> call() throws Exception {
                NewsChannelDao.getInstance().saveChannels(channels);
                return NewsChannelDao.getInstance().queryChannels(true);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Flowable<List<ChannelBean>> loadMineNewsChannels() {
        return channels(true);
    }

    /**
     * 本地“我的频道”或“更多频道”，新闻主页和频道编辑页共用
     */
    public static Flowable<List<ChannelBean>> channels(final boolean selected) {
        // fromCallable defers the query until subscription, and each subscription queries afresh,
        // so subscribing again after an edit sees the new rows.
        return Flowable.fromCallable(new Callable<List<ChannelBean>>() {
            @Override
            public List<ChannelBean> call() throws Exception {
                return NewsChannelDao.getInstance().queryChannels(selected);
            }
        }).compose(RxSchedulers.<List<ChannelBean>>io_main());
    }

    @Override
    public Flowable<List<WidgetDataBean>> getHomeActiveData(String place) {
        return Api.getDefault(HostType.RELEASE_HOST)
                .getHomeActiveData(Api.getCacheControl(), place)
                .compose(RxSchedulers.<List<WidgetDataBean>>io_main());
    }

    @Override
    public Flowable<BaseResponseInfo> homeActiveReport(int functionId, String adId, int status) {
        return Api.getDefault(HostType.RELEASE_HOST)
                .homeActiveClickReport(Api.getCacheControl(), functionId, adId, status)
                .compose(RxSchedulers.<BaseResponseInfo>io_main());
    }
}
