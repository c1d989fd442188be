/*
 * Loads news channels for the view in linked steps: it counts the channels stored locally, shows
 * the stored list when there is one, then fetches the server list and saves it when it differs,
 * and each save reloads the stored list into the view. Every Rx subscription is added to
 * mRxManage, and every failure goes to showErrorTip. localCount carries the stored count from the
 * first step to the comparison in the server step.
 */
package com.seldeno.next.app.home.news.main.presenter;

import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.app.home.news.main.contract.NewsMainContract;
import com.seldeno.next.app.home.util.AppContextUtils;
import com.seldeno.next.common.baserx.RxSubscriber;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 功    能：资讯页面Presenter
 */
public class NewsMainPresenter extends NewsMainContract.Presenter {
    /**
     * Stored channel count from the last count query; it stays 0 until that runs, so calling
     * requestServerNewsChannels first treats any non-empty server list as different and saves it.
     */
    private long localCount = 0;

    @Override
    public void onStart() {
        /**
         *    接收频道变更事件
         */
        super.onStart();
        mRxManage.on("NEWS_CHANNEL_CHANGED", new Consumer<List<NewsChannelBean.ChannelBean>>() {
            @Override
            public void accept(List<NewsChannelBean.ChannelBean> channelBeans) throws Exception {
            }
        });

    }

    @Override
    public void requestNewsChannels() {
        mRxManage.add(mModel.queryLocalNewsChannelsCount().subscribeWith(new RxSubscriber<Long>(AppContextUtils.getContext(), false) {
            @Override
            protected void onStart() {
                super.onStart();
                // The loading state is set when the subscription starts, before the count query
                // returns.
                mView.showLoading("");
            }

            @Override
            protected void _onNext(Long count) {
                localCount = count;
                // With a count of 8, the eight stored channels go to the view at once; with 0
                // nothing is shown, and the view waits for the server list to be saved and read
                // back.
                if (count > 0) {
                    loadMineChannelsData();
                }
                // The server list is fetched in every case, so a stored list can still be replaced
                // by newer server data.
                requestServerNewsChannels();
            }

            protected void _onError(String message) {
                mView.showErrorTip(message);
            }
        }));
    }

    @Override
    public void requestServerNewsChannels() {
        mRxManage.add(mModel.requestNewsChannels().subscribeWith(new RxSubscriber<List<NewsChannelBean.ChannelBean>>(AppContextUtils.getContext(), false) {
            @Override
            protected void _onNext(List<NewsChannelBean.ChannelBean> serverChannels) {
                // A server list other than the stored one is saved; the stored one is kept with the
                // user's choices. An empty list is "saved" too, so the view shows its retry state.
                if (localCount != serverChannels.size() || !mModel.isLocalNewsChannels(serverChannels)) {
                    // For example, with localCount 8, a server list of 9 is saved because the
                    // sizes differ; a list of 8 is saved only when isLocalNewsChannels reports
                    // that it does not match.
                    saveServerNewsChannels(serverChannels);
                }
                // Reached whether or not a save starts. When saving, loadMineChannelsData calls
                // stopLoading again once the stored list arrives.
                mView.stopLoading();
            }

            protected void _onError(String message) {
                mView.showErrorTip(message);
            }
        }));
    }

    @Override
    public void saveServerNewsChannels(List<NewsChannelBean.ChannelBean> serverChannel) {
        mRxManage.add(mModel.saveNewsChannels(serverChannel).subscribeWith(new RxSubscriber<List<NewsChannelBean.ChannelBean>>(AppContextUtils.getContext(), false) {
            @Override
            protected void _onNext(List<NewsChannelBean.ChannelBean> savedChannels) {
                // The view is filled from the stored list read back after the save, not from
                // savedChannels.
                loadMineChannelsData();
            }

            protected void _onError(String message) {
                mView.showErrorTip(message);
            }
        }));
    }

    @Override
    public void loadMineChannelsData() {
        /**
         *    加载用户频道数据
         */
        mRxManage.add(mModel.loadMineNewsChannels().subscribeWith(new RxSubscriber<List<NewsChannelBean.ChannelBean>>(mContext, false) {
            @Override
            protected void _onNext(List<NewsChannelBean.ChannelBean> channels) {
                // stopLoading runs before the list is handed over, so an empty list can still
                // replace the finished tip with the no-data tip; in the reverse order, finish
                // would overwrite it.
                mView.stopLoading();
                mView.returnMineNewsChannels(channels);
            }

            protected void _onError(String message) {
                mView.showErrorTip(message);
            }
        }));
    }
}
