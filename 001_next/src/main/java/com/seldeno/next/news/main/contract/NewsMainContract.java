/*
 * Declares the three roles of the news home screen. The Model fetches the server channel list,
 * keeps the local channel table, and fetches and reports home activities. The View shows the
 * badge, the selected channels, and the activity data or its error. The Presenter is bound to both
 * through BasePresenter; it calls the Model and forwards the results to the View. Channel data
 * flows from the server into the local table, then out as the selected-channel list to the View.
 */
package com.seldeno.next.news.main.contract;

import com.seldeno.next.bean.BaseResponseInfo;
import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.bean.NewsChannelBean.ChannelBean;
import com.seldeno.next.bean.WidgetDataBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.seldeno.next.common.base.BaseView;

import io.reactivex.Flowable;
import io.reactivex.Observable;

import java.util.List;

/**
 * 新闻主页：频道和首页活动
 */
public interface NewsMainContract {

    interface Model extends BaseModel {
        /**
         * 服务端频道（News/GetColList）
         */
        Flowable<NewsChannelBean> requestLatestNewsChannels();

        /**
         * 本地频道表的行数（同步查询）
         */
        long queryNewsChannelCount();

        /**
         * 用服务端频道替换本地表，发出保存后的“我的频道”
         */
        Observable<List<ChannelBean>> saveLatestNewsChannels(List<ChannelBean> channels);

        /**
         * Reads the selected channels from the local table, not from the server.
         */
        Flowable<List<ChannelBean>> loadMineNewsChannels();

        /**
         * 指定位置的首页活动（Config/GetActivity）
         */
        Flowable<List<WidgetDataBean>> getHomeActiveData(String place);

        /**
         * No View callback takes the result of this report.
         */
        Flowable<BaseResponseInfo> homeActiveReport(int functionId, String adId, int status);
    }

    interface View extends BaseView {
        /**
         * 频道有更新时显示频道按钮上的红点
         */
        void addNewsChannelBadge(boolean show);

        void returnMineNewsChannels(List<ChannelBean> channels);

        void returnHomeActiveData(List<WidgetDataBean> data);

        void showHomeActiveError(String msg);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void requestLatestNewsChannels();

        protected abstract void saveServerNewsChannels(NewsChannelBean newsChannelBean, boolean loadImmediately);

        public abstract void loadMineChannelsData();

        public abstract void getHomeActiveDataRequest(String place);

        public abstract void homeActiveReportRequest(int functionId, String adId, int status);
    }
}
