/*
 * Defines the model, view and presenter roles for the news main screen's channel list. The model
 * fetches channels from the server, saves them locally, counts and checks the stored ones, and
 * reads them back; the view receives the resulting channel list.
 */
package com.seldeno.next.app.home.news.main.contract;

import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.seldeno.next.common.base.BaseView;

import io.reactivex.Flowable;

import java.util.List;

public interface NewsMainContract {


    interface Model extends BaseModel {


        // 请求服务器端要闻频道
        Flowable<List<NewsChannelBean.ChannelBean>> requestNewsChannels();

        // 保存要闻频道
        Flowable<List<NewsChannelBean.ChannelBean>> saveNewsChannels(List<NewsChannelBean.ChannelBean> list);

        /**
         * Emits the row count of the locally stored channel table.
         */
        Flowable<Long> queryLocalNewsChannelsCount();

        /**
         * Whether the stored channels are exactly these, by category.
         */
        boolean isLocalNewsChannels(List<NewsChannelBean.ChannelBean> list);

        // 查询获取本地要闻频道
        Flowable<List<NewsChannelBean.ChannelBean>> loadMineNewsChannels();

    }

    interface View extends BaseView {

        void returnMineNewsChannels(List<NewsChannelBean.ChannelBean> data);

    }

    /**
     * Presenters extend BasePresenter typed with this contract's View and Model, so the view and
     * model they hold have these interfaces.
     */
    abstract class Presenter extends BasePresenter<NewsMainContract.View, NewsMainContract.Model> {

        public abstract void requestServerNewsChannels();

        public abstract void saveServerNewsChannels(List<NewsChannelBean.ChannelBean> list);

        public abstract void requestNewsChannels();

        public abstract void loadMineChannelsData();
    }

}
