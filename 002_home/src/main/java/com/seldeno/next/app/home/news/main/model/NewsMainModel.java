/*
 * Supplies news channel data from two sources: a network request through Api that yields the
 * channel group, and the SearchDao singleton, which stores, counts, checks and reads channels
 * locally. Network and local reads are delivered on the Android main thread, while
 * saveNewsChannels passes the DAO's Flowable on unchanged.
 */
package com.seldeno.next.app.home.news.main.model;

import com.seldeno.next.app.home.api.Api;
import com.seldeno.next.app.home.api.ApiConstants;
import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.app.home.news.main.contract.NewsMainContract;
import com.seldeno.next.app.home.search.db.SearchDao;
import com.seldeno.next.common.baserx.RxSchedulers;

import io.reactivex.BackpressureStrategy;
import io.reactivex.Flowable;
import io.reactivex.FlowableEmitter;
import io.reactivex.FlowableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

/**
 * 描述：要闻主界面数据层
 * <p>
 */
public class NewsMainModel implements NewsMainContract.Model {

    @Override
    public Flowable<Long> queryLocalNewsChannelsCount() {
        // The Flowable comes from the DAO, and only the observing thread is set here, so the
        // thread the query runs on depends on the DAO.
        return getDbHelper().queryTableCount("news_channel_table")
                .observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public boolean isLocalNewsChannels(List<NewsChannelBean.ChannelBean> list) {
        // This is a synchronous call, so it runs on the caller's thread.
        return getDbHelper().isChannelListStored(list);
    }

    @Override
    public Flowable<List<NewsChannelBean.ChannelBean>> requestNewsChannels() {

        return Api.getDefault(ApiConstants.HOME_HOST)
                .getNewsChannel(Api.getCacheControl())
                .map(new Function<NewsChannelBean, List<NewsChannelBean.ChannelBean>>() {
                    @Override
                    public List<NewsChannelBean.ChannelBean> apply(NewsChannelBean newsChannelBean) throws Exception {
                        // Only the group list is kept, and the rest of the response is discarded.
                        return newsChannelBean.getGroup();
                    }
                })
                .compose(RxSchedulers.<List<NewsChannelBean.ChannelBean>>io_main());
    }

    @Override
    public Flowable<List<NewsChannelBean.ChannelBean>> saveNewsChannels(List<NewsChannelBean.ChannelBean> datas) {
        return getDbHelper().insertChannelList(datas);
    }

    @Override
    public Flowable<List<NewsChannelBean.ChannelBean>> loadMineNewsChannels() {
        return Flowable.create(new FlowableOnSubscribe<List<NewsChannelBean.ChannelBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NewsChannelBean.ChannelBean>> e) throws Exception {
                // queryChannelList(true) runs on the io thread inside subscribe, emitting one list
                // and then completing. LATEST keeps only the newest value if the subscriber lags.
                e.onNext(getDbHelper().queryChannelList(true));
                e.onComplete();
            }
        }, BackpressureStrategy.LATEST)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .compose(RxSchedulers.<List<NewsChannelBean.ChannelBean>>io_main());
    }

    private SearchDao getDbHelper() {
        return SearchDao.getSingleton();
    }
}
