/*
 * Defines the three roles of the news channel screen: a view that receives two channel lists, a
 * model that wraps server and database access in Flowables, and a presenter that connects them.
 * The presenter subscribes to model Flowables and pushes the results to the view through
 * returnMineNewsChannels and returnMoreNewsChannels. Item edits from the view come back through
 * the presenter's onItemSwap and onItemAddOrRemove and are persisted by the model.
 */
package com.seldeno.next.app.home.news.tab.contract;

import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.seldeno.next.common.base.BaseView;

import io.reactivex.Flowable;

import java.util.List;

/**
 * Describe：新闻频道
 */

public interface NewsChannelContract {

    /**
     * Callbacks for the two channel lists; each one receives a complete list, not a change to the
     * last one.
     */
    interface View extends BaseView {

        void returnMineNewsChannels(List<NewsChannelBean.ChannelBean> lists);

        void returnMoreNewsChannels(List<NewsChannelBean.ChannelBean> lists);
    }


    interface Model extends BaseModel {

        /**
         * Row count of news_channel_table. The presenter compares it and isLocalNewsChannels with
         * the server list to decide whether to save that list.
         */
        Flowable<Long> queryLocalNewsChannelsCount();

        /**
         * Whether the stored channels are exactly these, by category.
         */
        boolean isLocalNewsChannels(List<NewsChannelBean.ChannelBean> list);

        /**
         * Emits the channel list from the server response.
         */
        Flowable<List<NewsChannelBean.ChannelBean>> requestNewsChannels();

        /**
         * 保存新闻频道
         */
        Flowable<List<NewsChannelBean.ChannelBean>> saveNewsChannels(List<NewsChannelBean.ChannelBean> newsChannels);

        Flowable<List<NewsChannelBean.ChannelBean>> loadMineNewsChannels();

        Flowable<List<NewsChannelBean.ChannelBean>> loadMoreNewsChannels();

        /**
         * Persists a drag in which the item at fromPosition in the given list ends up at
         * toPosition; the emitted string only signals completion.
         */
        Flowable<String> swapDb(List<NewsChannelBean.ChannelBean> newsChannelTableList, int fromPosition, int toPosition);

        /**
         * 加入或者移除
         */
        Flowable<String> updateDb(NewsChannelBean.ChannelBean newsChannel, boolean isAddOrRemove, int newPosition);

    }

    /**
     * Concrete presenters get their view and model through BasePresenter.
     */
    abstract static class Presenter extends BasePresenter<NewsChannelContract.View,NewsChannelContract.Model> {

        public abstract void requestNewsChannels();

        public abstract void requestServerNewsChannels();

        public abstract void saveServerNewsChannels(List<NewsChannelBean.ChannelBean> newsChannels);

        public abstract void loadChannelsData();

        public abstract void onItemSwap(List<NewsChannelBean.ChannelBean> newsChannelTableList, int fromPosition, int toPosition);

        /**
         * isAddOrRemove true means the channel joins the first list at newPosition; false means it
         * leaves it.
         */
        public abstract void onItemAddOrRemove(List<NewsChannelBean.ChannelBean> newsChannelTableList, NewsChannelBean.ChannelBean newsChannel, boolean isAddOrRemove, int newPosition);
    }
}
