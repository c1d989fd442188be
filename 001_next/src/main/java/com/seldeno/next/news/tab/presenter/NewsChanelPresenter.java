/*
 * Loads two channel lists from the model, the "mine" list and the "more" list, and passes each to
 * the view. It also forwards channel moves, additions and removals to the model's database
 * updates. Every Rx subscription is added to mRxManage, and only load errors reach the view.
 */
package com.seldeno.next.news.tab.presenter;

import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.news.tab.contract.NewsChannelContract;
import com.seldeno.next.util.ContextUtils;

import java.util.List;

public class NewsChanelPresenter extends NewsChannelContract.Presenter {


    /**
     * 加载新闻频道事件
     */
    @Override
    public void loadChannelsData() {
        // The two lists are requested as separate subscriptions, so each reaches the view on its
        // own and an error in one still lets the other arrive; both errors go to the same
        // showErrorTip.
        mRxManage.add(mModel.loadMineNewsChannels().subscribeWith(new RxSubscriber<List<NewsChannelBean.ChannelBean>>(ContextUtils.getContext(),false) {
            @Override
            protected void _onNext(List<NewsChannelBean.ChannelBean> channelBeenList) {
                   mView.returnMineNewsChannels(channelBeenList);
            }

            @Override
            protected void _onError(String message) {
                mView.showErrorTip(message);
            }
        }));
        mRxManage.add(mModel.loadMoreNewsChannels().subscribeWith(new RxSubscriber<List<NewsChannelBean.ChannelBean>>(ContextUtils.getContext(),false) {
            @Override
            protected void _onNext(List<NewsChannelBean.ChannelBean> channelBeenList) {
                mView.returnMoreNewsChannels(channelBeenList);
            }

            @Override
            protected void _onError(String message) {
                mView.showErrorTip(message);
            }
        }));
    }

    @Override
    public void onItemSwap(List<NewsChannelBean.ChannelBean> mineChannels, int fromPosition, int toPosition) {
        // The whole mineChannels list and both positions go to swapDb unchanged; the emitted
        // String and any error message are discarded, so the view gets no feedback about this
        // write.
        mRxManage.add(mModel.swapDb(mineChannels,fromPosition,toPosition).subscribeWith(new RxSubscriber<String>(mContext, false) {

            @Override
            protected void _onNext(String s) {
                //修改数据库操作成功
            }

            @Override
            protected void _onError(String message) {
                //修改数据库操作失败
            }
        }));
    }

    /**
     * As with onItemSwap, the outcome is not reported to the view; isExist and fromPosition go to
     * updateDb exactly as given.
     */
    @Override
    public void onItemAddOrRemove(List<NewsChannelBean.ChannelBean> mineChannels, NewsChannelBean.ChannelBean channel, boolean isExist, int fromPosition) {
        // mineChannels is not passed on; only channel, isExist and fromPosition reach
        // updateDb.
        mRxManage.add(mModel.updateDb(channel,isExist,fromPosition).subscribeWith(new RxSubscriber<String>(mContext, false) {
            @Override
            protected void _onNext(String s) {
                //修改数据库操作成功
            }

            @Override
            protected void _onError(String message) {
                //修改数据库操作失败
            }
        }));
    }
}
