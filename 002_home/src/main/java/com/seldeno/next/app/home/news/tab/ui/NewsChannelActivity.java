/*
 * Shows two four-column grids of news channels and lets the user edit them. Tapping moves a
 * channel between the grids, and dragging reorders the first grid. Each edit updates the adapters,
 * asks the presenter to persist it and sets hasChannelChanges. On pause, a set flag makes the
 * activity notify a BackCallback taken from the application's search main object. Each grid's
 * click handler uses the other grid's adapter, so both returnMineNewsChannels and
 * returnMoreNewsChannels must have run before taps move channels correctly.
 */
package com.seldeno.next.app.home.news.tab.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.seldeno.next.app.home.AggHomeApplication;
import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.callback.BackCallback;
import com.seldeno.next.app.home.adapter.ChannelAdapter;
import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.app.home.news.tab.contract.NewsChannelContract;
import com.seldeno.next.app.home.news.tab.model.NewsChannelModel;
import com.seldeno.next.app.home.news.tab.presenter.NewsChanelPresenter;
import com.seldeno.next.app.home.ui.widget.ItemDragHelperCallback;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.common.commonwidget.NormalTitleBar;

import java.util.List;

/**
 * Describe：新闻频道页面
 */

public class NewsChannelActivity extends BaseActivity<NewsChanelPresenter,NewsChannelModel>
        implements NewsChannelContract.View{

    @Bind(R.id.news_channel_title)
    NormalTitleBar mBackBar;

    @Bind(R.id.news_channel_mine_rv)
    RecyclerView mChannelRecycler;

    @Bind(R.id.news_channel_more_rv)
    RecyclerView moreChannelRecycler;

    @Bind(R.id.empty_data_ly)
    RelativeLayout mEmptyLayout;

    @Bind(R.id.loadedTip)
    LoadingTip mLoadingTipView;

    private ChannelAdapter mineAdapter;
    private ChannelAdapter moreAdapter;
    /**
     * Never set back to false here, so once any edit is made every later onPause sends the
     * notification again.
     */
    private boolean hasChannelChanges = false;

    /**
     * Filled lazily by getChannelChangeListener.
     */
    private BackCallback channelChangeListener;
    @Override
    public int getLayoutId() {
        return R.layout.activity_news_channel;
    }

    /**
     * Starts the screen with no extras; the channel data comes entirely from the presenter.
     */
    public static void startAction(Context context){
        Intent intent = new Intent(context,NewsChannelActivity.class);
        context.startActivity(intent);

    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initPresenter() {
        // The presenter's methods use mView and mModel, so this must happen before any of them is
        // called.
        mPresenter.setVM(this,mModel);

    }

    @Override
    public void initView() {
        SetStatusBarColor();

        mBackBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finishAfterTransition exists only from API 21, so older devices fall back to a
                // plain finish.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    finishAfterTransition();
                } else {
                    finish();
                }
            }
        });

        // Starts the chain: local count, then the server list, then the lists are shown.
        mPresenter.requestNewsChannels();

    }

    @Override
    public void returnMineNewsChannels(List<NewsChannelBean.ChannelBean> channelTables) {
        // Only a non-null empty list shows the empty layout. Every list then gets the adapter
        // below, so a channel tapped in "more" has a grid to go to even when "mine" is empty.
        if (channelTables != null && channelTables.size() == 0) {
            mLoadingTipView.setLoadingTip(LoadingTip.LoadStatus.finish);
            mEmptyLayout.setVisibility(View.VISIBLE);
        }
        {
            // A new adapter, layout manager and touch helper are built on every call, so a second
            // delivery after a server save replaces the earlier ones and their listeners.
            mineAdapter = new ChannelAdapter(mContext,R.layout.item_news_channel);
            mChannelRecycler.setLayoutManager(new GridLayoutManager(this,4, LinearLayoutManager.VERTICAL, false));
            mChannelRecycler.setItemAnimator(new DefaultItemAnimator());
            mChannelRecycler.setAdapter(mineAdapter);
            mineAdapter.replaceAll(channelTables);

            mineAdapter.setOnItemMovedListener(new ChannelAdapter.OnItemMovedListener() {
                @Override
                public void onItemMoved(int fromPosition, int toPosition) {
                    // Passes the adapter's list as it is after the move, together with both
                    // positions.
                    mPresenter.onItemSwap(mineAdapter.getAll(),fromPosition,toPosition);
                    hasChannelChanges = true;
                }
            });

            mineAdapter.setOnItemClickListener(new ChannelAdapter.OnItemClickListener() {
                @Override
                public void onItemClick(View view, int position) {
                    final NewsChannelBean.ChannelBean newsChannel = mineAdapter.get(position);
                    // moreAdapter must already exist from returnMoreNewsChannels. The adapters
                    // change before the database write is requested, and the flag false with
                    // position 0 marks a removal.
                    moreAdapter.add(newsChannel);
                    mineAdapter.removeAt(position);
                    mPresenter.onItemAddOrRemove(mineAdapter.getAll(),newsChannel,false,0);
                    hasChannelChanges = true;
                }
            });

            //条目拖拽
            ItemDragHelperCallback callback = new ItemDragHelperCallback(mineAdapter);
            // Attaches drag handling to this grid; the same callback is also given to the adapter.
            ItemTouchHelper helper = new ItemTouchHelper(callback);
            helper.attachToRecyclerView(mChannelRecycler);
            mineAdapter.setItemDragHelperCallback(callback);
        }
    }

    @Override
    public void returnMoreNewsChannels(List<NewsChannelBean.ChannelBean> channelTables) {
        // As with the first grid, the adapter and its click listener are rebuilt on each delivery.
        moreAdapter = new ChannelAdapter(mContext,R.layout.item_news_channel);
        moreChannelRecycler.setLayoutManager(new GridLayoutManager(this,4,LinearLayoutManager.VERTICAL,false));
        moreChannelRecycler.setItemAnimator(new DefaultItemAnimator());
        moreChannelRecycler.setAdapter(moreAdapter);

        moreAdapter.replaceAll(channelTables);
        moreAdapter.setOnItemClickListener(new ChannelAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                final NewsChannelBean.ChannelBean newsChannel = moreAdapter.get(position);
                mineAdapter.add(newsChannel);
                moreAdapter.removeAt(position);
                // The position is read after add. With 7 channels in the first grid after the add
                // it is 6, the index of the channel just added.
                mPresenter.onItemAddOrRemove(mineAdapter.getAll(),newsChannel,true,mineAdapter.getItemCount()-1);
                hasChannelChanges = true;
            }
        });
    }

    @Override
    public void showLoading(String title) {

        // The title argument is not used; only the tip state changes.
        mLoadingTipView.setLoadingTip(LoadingTip.LoadStatus.loading);
    }

    @Override
    public void stopLoading() {

        mLoadingTipView.setLoadingTip(LoadingTip.LoadStatus.finish);
    }

    @Override
    public void showErrorTip(String msg) {

        // Every error shows the same network-error state; the message text is not displayed.
        mLoadingTipView.setLoadingTip(LoadingTip.LoadStatus.netError);
    }

    public BackCallback getChannelChangeListener() {
        // Stays null while the application has no search main object, and the lookup is retried on
        // the next call.
        if (channelChangeListener == null) {
            if (AggHomeApplication.getSearchMain() != null) {
                channelChangeListener = AggHomeApplication.getSearchMain().getChannelChangeListener();
            }
        }
        return channelChangeListener;
    }

    @Override
    protected void onPause() {
        // The notification is sent before super.onPause, and only after an edit, so visiting the
        // screen without changes notifies no one.
        if (hasChannelChanges) {
            BackCallback listener = getChannelChangeListener();
            if (listener != null) {
                listener.notifyChannelChanged();
            }
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
