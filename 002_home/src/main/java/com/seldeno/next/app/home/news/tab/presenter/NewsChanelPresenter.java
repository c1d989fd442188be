/*
 * Drives the channel screen: requestNewsChannels reads the local row count,
 * requestServerNewsChannels compares the server list with it, saveServerNewsChannels stores a
 * differing list, and loadChannelsData pushes both stored lists to the view. The localCount field
 * carries the count between the first and second steps. Each subscription is added to mRxManage.
 * The edit methods forward user changes to the model without updating the view.
 */
package com.seldeno.next.app.home.news.tab.presenter;

import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.app.home.news.tab.contract.NewsChannelContract;
import com.seldeno.next.app.home.util.AppContextUtils;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;

import java.util.List;

/**
 * Shows local channels first if any exist, then fetches from the server and saves again only when
 * the server's channels differ from the stored ones.
 */
public class NewsChanelPresenter extends NewsChannelContract.Presenter {
    /**
     * Written only by requestNewsChannels. If requestServerNewsChannels runs without it, the value
     * is 0 and a non-empty server list always fails the size check and is saved.
     */
    private long localCount = 0;

    @Override
    public void requestNewsChannels() {
        mRxManage.add(mModel.queryLocalNewsChannelsCount().subscribeWith(new RxSubscriber<Long>(AppContextUtils.getContext(), false) {
            @Override
            protected void _onNext(Long count) {
                // The loading state is shown only once the count arrives, after which either list
                // load or the server result clears it.
                mView.showLoading("");
                localCount = count;
                if (count > 0) {
                    //本地已有频道,先从数据库加载
                    loadChannelsData();
                }
                // Runs whatever the count is. With a count of 0 the view gets nothing until the
                // server list is saved and reloaded. With a positive count the stored lists appear
                // first and may load again after a save.
                requestServerNewsChannels();
            }

            @Override
            protected void _onError(String message) {
                mView.showErrorTip(message);
            }
        }));
    }

    @Override
    public void requestServerNewsChannels() {
        mRxManage.add(mModel.requestNewsChannels()
                .subscribeWith(new RxSubscriber<List<NewsChannelBean.ChannelBean>>(AppContextUtils.getContext(), false) {
                    @Override
                    protected void _onNext(List<NewsChannelBean.ChannelBean> serverChannels) {

                        // The stored channels are kept only when the server sends the same ones;
                        // 12 against 14 rewrites the table, and so do 12 with one channel changed.
                        if (localCount == serverChannels.size() && mModel.isLocalNewsChannels(serverChannels)) {
                            //本地的新闻频道和服务器端的一样,无需更新
                            mView.stopLoading();
                        } else {
                            //服务端请求下来的新闻频道与本地的不一致,因此数据库进行更新
                            saveServerNewsChannels(serverChannels);
                        }

                    }

                    @Override
                    protected void _onError(String message) {
                        mView.showErrorTip(message);
                    }
                }));
    }

    @Override
    public void saveServerNewsChannels(List<NewsChannelBean.ChannelBean> newsChannels) {
        mRxManage.add(mModel.saveNewsChannels(newsChannels)
                .subscribeWith(new RxSubscriber<List<NewsChannelBean.ChannelBean>>(AppContextUtils.getContext(), false) {
                    @Override
                    protected void _onNext(List<NewsChannelBean.ChannelBean> savedChannels) {
                        // The view is refilled from the database, not from the server list, so it
                        // shows the stored data split into two lists.
                        loadChannelsData();
                    }

                    @Override
                    protected void _onError(String message) {
                        mView.showErrorTip(message);
                    }
                }));
    }

    @Override
    public void loadChannelsData() {
        // The two loads are separate subscriptions with no fixed order of arrival; whichever
        // delivers first calls stopLoading.
        mRxManage.add(mModel.loadMineNewsChannels().subscribeWith(new RxSubscriber<List<NewsChannelBean.ChannelBean>>(AppContextUtils.getContext(), false) {
            @Override
            protected void _onNext(List<NewsChannelBean.ChannelBean> newsChannels) {
                mView.returnMineNewsChannels(newsChannels);
                mView.stopLoading();
            }

            @Override
            protected void _onError(String message) {
                mView.showErrorTip(message);
            }
        }));

        mRxManage.add(mModel.loadMoreNewsChannels().subscribeWith(new RxSubscriber<List<NewsChannelBean.ChannelBean>>(AppContextUtils.getContext(), false) {
            @Override
            protected void _onNext(List<NewsChannelBean.ChannelBean> newsChannels) {
                mView.returnMoreNewsChannels(newsChannels);
                mView.stopLoading();
            }

            @Override
            protected void _onError(String message) {
                mView.showErrorTip(message);
            }
        }));
    }

    @Override
    public void onItemSwap(List<NewsChannelBean.ChannelBean> newsChannelTableList, int fromPosition, int toPosition) {
        // Unlike the other subscribers this one uses mContext; success is only logged and errors
        // are dropped.
        mRxManage.add(mModel.swapDb(newsChannelTableList,fromPosition,toPosition).subscribeWith(new RxSubscriber<String>(mContext, false) {
            @Override
            protected void _onNext(String s) {
                LogUtils.loge("onItemSwap-->_onNext-->s:" + s);
            }

            @Override
            protected void _onError(String message) {

            }
        }));
    }

    //添加或者移除频道
    @Override
    public void onItemAddOrRemove(List<NewsChannelBean.ChannelBean> newsChannelTableList, NewsChannelBean.ChannelBean newsChannel, boolean isAddOrRemove, int newPosition) {
        // The model receives only the channel, the flag and the position; updates to the view are
        // already done by the caller.
        mRxManage.add(mModel.updateDb(newsChannel,isAddOrRemove,newPosition).subscribeWith(new RxSubscriber<String>(mContext, false) {
            @Override
            protected void _onNext(String s) {

            }

            @Override
            protected void _onError(String message) {

            }
        }));
    }
}
