/*
 * Backs the news channel model with a network API and the shared SearchDao database helper. Every
 * database read and write goes through getDbHelper, so all methods use one DAO instance. The load
 * and update methods wrap each synchronous DAO call in Flowable.create, so the work runs only when
 * the presenter subscribes.
 */
package com.seldeno.next.app.home.news.tab.model;

import com.seldeno.next.app.home.api.Api;
import com.seldeno.next.app.home.api.ApiConstants;
import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.app.home.news.tab.contract.NewsChannelContract;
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
 * Everything except saveNewsChannels runs on the io scheduler and delivers on the Android main
 * thread, so subscribers can touch views. For saveNewsChannels, threading is left to SearchDao;
 * isLocalNewsChannels answers on the caller's thread.
 */
public class NewsChannelModel implements NewsChannelContract.Model {

    @Override
    public Flowable<Long> queryLocalNewsChannelsCount() {
        // Only the delivery thread is set here; the thread the count query runs on depends on the
        // Flowable that queryTableCount returns.
        return getDbHelper().queryTableCount("news_channel_table").observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public boolean isLocalNewsChannels(List<NewsChannelBean.ChannelBean> list) {
        return getDbHelper().isChannelListStored(list);
    }

    @Override
    public Flowable<List<NewsChannelBean.ChannelBean>> saveNewsChannels(List<NewsChannelBean.ChannelBean> newsChannels) {
        // Returns the DAO's Flowable unchanged; the presenter reacts to its emission by reloading
        // both lists from the database.
        return getDbHelper().insertChannelList(newsChannels);
    }

    @Override
    public Flowable<List<NewsChannelBean.ChannelBean>> requestNewsChannels() {
        // The cache-control value from Api is sent with the request, so a cached response may
        // answer it instead of the network.
        return Api.getDefault(ApiConstants.HOME_HOST)
                .getNewsChannel(Api.getCacheControl())
                .map(new Function<NewsChannelBean, List<NewsChannelBean.ChannelBean>>() {
                    @Override
                    public List<NewsChannelBean.ChannelBean> apply(NewsChannelBean channelBean) throws Exception {
                        // Only the group list is passed on; the other fields of the response are
                        // dropped here.
                        return channelBean.getGroup();
                    }
                })
                .compose(RxSchedulers.<List<NewsChannelBean.ChannelBean>>io_main());
    }

    @Override
    public Flowable<List<NewsChannelBean.ChannelBean>> loadMineNewsChannels() {
        // Emits one list and no completion signal, so the subscription stays open until the
        // presenter disposes it.
        return Flowable.create(new FlowableOnSubscribe<List<NewsChannelBean.ChannelBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NewsChannelBean.ChannelBean>> e) throws Exception {
                // The true argument selects the list sent to returnMineNewsChannels;
                // loadMoreNewsChannels passes false for the other list.
                e.onNext(getDbHelper().queryChannelList(true));
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Flowable<List<NewsChannelBean.ChannelBean>> loadMoreNewsChannels() {
        return Flowable.create(new FlowableOnSubscribe<List<NewsChannelBean.ChannelBean>>() {
            @Override
            public void subscribe(FlowableEmitter<List<NewsChannelBean.ChannelBean>> e) throws Exception {
                e.onNext(getDbHelper().queryChannelList(false));
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Flowable<String> swapDb(final List<NewsChannelBean.ChannelBean> newsChannelTableList,final int fromPosition,final int toPosition) {
        return Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                // The database write finishes before the empty string is emitted, so onNext means
                // the swap has been stored.
                getDbHelper().updateChannelList(newsChannelTableList,fromPosition,toPosition);
                e.onNext("");
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    @Override
    public Flowable<String> updateDb(final NewsChannelBean.ChannelBean newsChannel,final boolean isAddOrRemove,final int newPosition) {
        return Flowable.create(new FlowableOnSubscribe<String>() {
            @Override
            public void subscribe(FlowableEmitter<String> e) throws Exception {
                // Same pattern as swapDb: write first, then emit an empty string as a done signal.
                getDbHelper().updateChannelList(newsChannel,isAddOrRemove,newPosition);
                e.onNext("");
            }
        }, BackpressureStrategy.LATEST).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Each call returns the DAO singleton, so no state is held in this model.
     */
    private SearchDao getDbHelper() {
        return SearchDao.getSingleton();
    }
}
