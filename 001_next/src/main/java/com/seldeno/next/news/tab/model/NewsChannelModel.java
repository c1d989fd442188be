/*
 * Backs the channel editor with NewsChannelDao. Reads delegate to NewsMainModel.channels. Each
 * write is wrapped in fromCallable and routed through inOrder, so writes run one after another in
 * the order they were subscribed.
 */
package com.seldeno.next.news.tab.model;

import com.seldeno.next.bean.NewsChannelBean.ChannelBean;
import com.seldeno.next.database.NewsChannelDao;
import com.seldeno.next.news.main.model.NewsMainModel;
import com.seldeno.next.news.tab.contract.NewsChannelContract;

import io.reactivex.Flowable;
import io.reactivex.FlowableTransformer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import org.reactivestreams.Publisher;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 读写本地频道表，都在 io 线程、结果回主线程
 */
public class NewsChannelModel implements NewsChannelContract.Model {

    @Override
    public Flowable<List<ChannelBean>> loadMineNewsChannels() {
        return NewsMainModel.channels(true);
    }

    @Override
    public Flowable<List<ChannelBean>> loadMoreNewsChannels() {
        return NewsMainModel.channels(false);
    }

    @Override
    public Flowable<String> swapDb(List<ChannelBean> mineChannels, int fromPosition, int toPosition) {
        // 复制一份，写库时界面上的列表可能又被拖动
        final List<ChannelBean> order = new ArrayList<>(mineChannels);
        // Writes the whole copied order with updatePositions. fromPosition and toPosition are not
        // read, so each swap rewrites every position from the list.
        return Flowable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                NewsChannelDao.getInstance().updatePositions(order);
                return "";
            }
        }).compose(this.<String>inOrder());
    }

    @Override
    public Flowable<String> updateDb(final ChannelBean channel, final boolean isExist, final int position) {
        // Channel, flag and position are captured as they were at call time; the write itself runs
        // only on subscription.
        return Flowable.fromCallable(new Callable<String>() {
            @Override
            public String call() throws Exception {
                NewsChannelDao.getInstance().updateSelected(channel, isExist, position);
                return "";
            }
        }).compose(this.<String>inOrder());
    }

    /**
     * 写库排在同一个线程上，按操作先后执行
     */
    private <T> FlowableTransformer<T, T> inOrder() {
        return new FlowableTransformer<T, T>() {
            @Override
            public Publisher<T> apply(Flowable<T> upstream) {
                // Schedulers.single() is one shared worker thread, so a drag that emits several
                // swaps writes them in sequence and the last order written is the last order made.
                // io() could run two writes on different threads at once. Results come back on the
                // main thread.
                return upstream.subscribeOn(Schedulers.single()).observeOn(AndroidSchedulers.mainThread());
            }
        };
    }
}
