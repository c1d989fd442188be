/*
 * Shows the selected channels and the remaining ones as two four-column grids. The user can move
 * channels between the grids and reorder the selected ones. Each change is applied to the adapters
 * first, then handed to the presenter to persist, then announced through mRxManager. Data arrives
 * through returnMineNewsChannels and returnMoreNewsChannels after loadChannelsData, which initView
 * calls last so both adapters exist by then.
 */
package com.seldeno.next.news.tab.ui;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.bean.NewsChannelBean.ChannelBean;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.NormalTitleBar;
import com.seldeno.next.common.commonwidget.OnNoDoubleClickListener;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.CommonRecycleViewAdapter;
import com.seldeno.next.news.tab.contract.NewsChannelContract;
import com.seldeno.next.news.tab.model.NewsChannelModel;
import com.seldeno.next.news.tab.presenter.NewsChanelPresenter;

import java.util.Collections;
import java.util.List;

/**
 * 频道编辑：点“我的频道”移到“更多频道”，点“更多频道”加入“我的频道”，长按拖动排序；
 * 固定频道不能移动。每次改动写库并通知首页（NEWS_CHANNEL_UPDATE），回到首页时新闻页重载频道
 */
public class NewsChannelActivity extends BaseActivity<NewsChanelPresenter, NewsChannelModel>
        implements NewsChannelContract.View {

    private ChannelAdapter mineAdapter;
    private ChannelAdapter moreAdapter;

    public static void startAction(Context context) {
        context.startActivity(new Intent(context, NewsChannelActivity.class));
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_news_channel;
    }

    @Override
    public void initPresenter() {
        // Binds this activity and mModel to the presenter so its callbacks reach this screen.
        mPresenter.setVM(this, mModel);
    }

    @Override
    public void initView() {
        NormalTitleBar titleBar = (NormalTitleBar) findViewById(R.id.news_channel_title);
        titleBar.setTitleText(getString(R.string.news_channel_title));
        titleBar.backClickFinish(this);

        // The listener reads mineAdapter and moreAdapter at click time. moreAdapter being assigned
        // a few lines later is therefore fine, since no click is handled before initView has
        // finished.
        mineAdapter = new ChannelAdapter(this, new OnChannelClickListener() {
            @Override
            public void onChannelClick(int position) {
                ChannelBean channel = mineAdapter.get(position);
                mineAdapter.removeAt(position);
                moreAdapter.add(channel);
                // Removal passes 0 as the position; the contract uses the position only when a
                // channel is added.
                mPresenter.onItemAddOrRemove(mineAdapter.getAll(), channel, false, 0);
                notifyChannelChanged();
            }
        });
        moreAdapter = new ChannelAdapter(this, new OnChannelClickListener() {
            @Override
            public void onChannelClick(int position) {
                ChannelBean channel = moreAdapter.get(position);
                moreAdapter.removeAt(position);
                mineAdapter.add(channel);
                // The position is the last index after the add, e.g. 7 when the selected grid
                // grows from seven to eight channels.
                mPresenter.onItemAddOrRemove(mineAdapter.getAll(), channel, true, mineAdapter.getItemCount() - 1);
                notifyChannelChanged();
            }
        });
        RecyclerView mineRecycler = (RecyclerView) findViewById(R.id.news_channel_mine_rv);
        mineRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        mineRecycler.setAdapter(mineAdapter);
        // Only the selected grid gets drag support; the other grid reacts to clicks alone.
        new ItemTouchHelper(new DragCallback()).attachToRecyclerView(mineRecycler);
        RecyclerView moreRecycler = (RecyclerView) findViewById(R.id.news_channel_more_rv);
        moreRecycler.setLayoutManager(new GridLayoutManager(this, 4));
        moreRecycler.setAdapter(moreAdapter);

        // Runs after both adapters are set, so the returned lists always have an adapter to fill.
        mPresenter.loadChannelsData();
    }

    @Override
    public void returnMineNewsChannels(List<ChannelBean> channels) {
        mineAdapter.replaceAll(channels);
    }

    @Override
    public void returnMoreNewsChannels(List<ChannelBean> channels) {
        moreAdapter.replaceAll(channels);
    }

    @Override
    public void showErrorTip(String msg) {
        ToastUitl.showShort(msg);
    }

    /**
     * 首页收到后在回到前台时发 NEWS_CHANNEL_CHANGED
     */
    private void notifyChannelChanged() {
        mRxManager.post("NEWS_CHANNEL_UPDATE", true);
    }

    private interface OnChannelClickListener {
        void onChannelClick(int position);
    }

    /**
     * 频道格子：固定频道用主题色且不响应点击
     */
    private static class ChannelAdapter extends CommonRecycleViewAdapter<ChannelBean> {
        private final OnChannelClickListener listener;

        ChannelAdapter(Context context, OnChannelClickListener listener) {
            super(context, R.layout.item_news_channel);
            this.listener = listener;
        }

        @Override
        public void convert(final ViewHolderHelper helper, final ChannelBean channel) {
            // Only a value of exactly 1 marks a channel fixed; any other value is movable.
            final boolean fixed = channel.getFixed() == 1;
            helper.setText(R.id.news_channel_tv, channel.getTitle());
            helper.setTextColor(R.id.news_channel_tv, ContextCompat.getColor(mContext,
                    fixed ? R.color.search_main_color : R.color.text_color_important_title_black));
            helper.itemView.setOnClickListener(new OnNoDoubleClickListener() {
                @Override
                protected void onNoDoubleClick(View v) {
                    // The position is read at click time rather than bind time because clicks
                    // shift rows. NO_POSITION means the row is no longer backed by adapter data,
                    // and such clicks are dropped along with clicks on fixed channels.
                    int position = helper.getAdapterPosition();
                    if (!fixed && position != RecyclerView.NO_POSITION) {
                        listener.onChannelClick(position);
                    }
                }
            });
        }
    }

    /**
     * “我的频道”长按拖动：固定频道既不能拖动也不能被换位
     */
    private class DragCallback extends ItemTouchHelper.Callback {

        private boolean isFixed(RecyclerView.ViewHolder holder) {
            // A holder without an adapter position counts as fixed. It is then neither dragged nor
            // used as a target, and mineAdapter.get is never called with NO_POSITION.
            int position = holder.getAdapterPosition();
            return position == RecyclerView.NO_POSITION || mineAdapter.get(position).getFixed() == 1;
        }

        @Override
        public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
            // All four drag directions are allowed because the grid moves items across both rows
            // and columns. The swipe flags are 0, so onSwiped is never reached.
            return makeMovementFlags(isFixed(viewHolder) ? 0
                    : ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT, 0);
        }

        @Override
        public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
            if (isFixed(source) || isFixed(target)) {
                return false;
            }
            int from = source.getAdapterPosition();
            int to = target.getAdapterPosition();
            // Swaps the two entries in the list from getAll before notifying the grid, then hands
            // getAll to the presenter. A long drag across several cells calls this once per cell,
            // so each step is written and announced separately.
            Collections.swap(mineAdapter.getAll(), from, to);
            mineAdapter.notifyItemMoved(from, to);
            mPresenter.onItemSwap(mineAdapter.getAll(), from, to);
            notifyChannelChanged();
            return true;
        }

        @Override
        public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
        }
    }
}
