/*
 * Declares the channel-editing screen. The Model reads the selected and unselected channels, and
 * writes reorderings and moves between the two lists. The Presenter turns View actions into those
 * writes. This View does not extend BaseView, so it offers only the two list callbacks and an
 * error tip.
 */
package com.seldeno.next.news.tab.contract;

import com.seldeno.next.bean.NewsChannelBean.ChannelBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

import io.reactivex.Flowable;

import java.util.List;

/**
 * 频道编辑：我的频道 / 更多频道
 */
public interface NewsChannelContract {

    interface View {
        void returnMineNewsChannels(List<ChannelBean> channels);

        void returnMoreNewsChannels(List<ChannelBean> channels);

        void showErrorTip(String msg);
    }

    interface Model extends BaseModel {
        Flowable<List<ChannelBean>> loadMineNewsChannels();

        Flowable<List<ChannelBean>> loadMoreNewsChannels();

        /**
         * 拖动后保存“我的频道”的新顺序；发出的空串只表示写完
         */
        Flowable<String> swapDb(List<ChannelBean> mineChannels, int fromPosition, int toPosition);

        /**
         * isExist 为 true 表示加入“我的频道”并放到 position，false 表示移出
         */
        Flowable<String> updateDb(ChannelBean channel, boolean isExist, int position);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void loadChannelsData();

        public abstract void onItemSwap(List<ChannelBean> mineChannels, int fromPosition, int toPosition);

        /**
         * Receives the current selected list together with the moved channel and the flag and
         * position that updateDb takes.
         */
        public abstract void onItemAddOrRemove(List<ChannelBean> mineChannels, ChannelBean channel, boolean isExist, int position);
    }
}
