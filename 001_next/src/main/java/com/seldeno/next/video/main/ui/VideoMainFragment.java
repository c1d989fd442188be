/*
 * Hosts the video tab. It reuses the news main layout, hides the header and tab strip, shows a
 * title instead, and fills a ViewPager with VideoFragment pages built from a channel list made in
 * code. initPresenter registers the Rx listener, and initView builds the views and passes the list
 * to returnMineNewsChannels. Refresh runs over the Rx bus: onManualRefresh posts
 * "VIDEO_START_REFRESH", and a "VIDEO_STOP_REFRESH" event makes the MenuBarView given through
 * setRefreshFinishCb stop the video button's indicator.
 */
package com.seldeno.next.video.main.ui;

import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.callback.ManualRefreshable;
import com.seldeno.next.callback.MenuBarView;
import com.seldeno.next.common.base.BaseFragment;
import com.seldeno.next.common.base.BaseFragmentAdapter;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.news.tab.ui.NewsChannelActivity;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.video.page.ui.VideoFragment;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class VideoMainFragment extends BaseFragment implements View.OnClickListener, ManualRefreshable {

    private LinearLayout tabLayout;
    private ViewPager viewPager;
    private LoadingTip loadingTip;
    /**
     * This adapter is created on the first non-empty list and kept afterwards, so an empty list
     * that arrives later can still check whether pages are already attached.
     */
    private BaseFragmentAdapter fragmentAdapter;
    private TextView titleView;
    /**
     * Stays null until setRefreshFinishCb is called.
     */
    private MenuBarView refreshCallback = null;

    public void registerRxEvent() {
        // Tells the menu bar to stop the refresh indicator on the video button. If no callback has
        // been set yet, the event is ignored.
        mRxManager.on("VIDEO_STOP_REFRESH", new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (refreshCallback != null) {
                    refreshCallback.onBtnRefresh(R.id.img_video, false);
                }
            }
        });

    }

    @Override
    protected int getLayoutResource() {
        // The news main layout is shared, which is why initView hides or repurposes its news-only
        // views.
        return R.layout.fragment_news_main;
    }

    @Override
    public void initPresenter() {
        registerRxEvent();
    }

    @Override
    public void initView(View view) {

        tabLayout = view.findViewById(R.id.layout_tab);
        View head = view.findViewById(R.id.hfv_home);
        // The hfv_home header is hidden on this tab.
        head.setVisibility(View.GONE);

        viewPager = view.findViewById(R.id.news_viewpager);
        loadingTip = view.findViewById(R.id.news_channel_loadedTip);
        titleView = view.findViewById(R.id.video_title);


        view.findViewById(R.id.add_channel_iv).setOnClickListener(this);

        ImageView searchIv = view.findViewById(R.id.search_iv);
        // The search_iv slot is repurposed here: it gets the video icon and is made visible,
        // enabled and clickable.
        searchIv.setImageResource(R.mipmap.img_video_unselected);
        searchIv.setVisibility(View.VISIBLE);
        searchIv.setEnabled(true);
        searchIv.setOnClickListener(this);

        view.findViewById(R.id.news_channel_loadedTip).setOnClickListener(this);
        tabLayout.setVisibility(View.GONE);
        titleView.setVisibility(View.VISIBLE);

        // The channel list is built locally with one fixed video channel. That is why the tab
        // strip is hidden and the title shown instead.
        List<NewsChannelBean.ChannelBean> list = new ArrayList<>();

        NewsChannelBean.ChannelBean channelBean = new NewsChannelBean.ChannelBean();
        channelBean.setTitle("视频");
        channelBean.setCategory("video");
        channelBean.setFixed(1);
        channelBean.setLableID(14);
        channelBean.setType(1);
        list.add(channelBean);

        // The one-channel list goes through returnMineNewsChannels, which builds the single page
        // and finishes the loading tip.
        returnMineNewsChannels(list);


    }

    /**
     * This must be called for VIDEO_STOP_REFRESH events to reach the menu bar.
     */
    public void setRefreshFinishCb(MenuBarView toggleRefresh) {
        refreshCallback = toggleRefresh;
    }

    /**
     * Builds one VideoFragment and one title per channel, in list order, and passes the list index
     * as the page index. A null or empty list leaves the pager as it is, and shows the no-data tip
     * only when no pages were ever attached.
     */
    public void returnMineNewsChannels(List<NewsChannelBean.ChannelBean> list) {
        if (list != null && list.size() > 0) {
            List<Fragment> fragments = new ArrayList<>();
            List<String> titles = new ArrayList<>();
            titles.clear();
            fragments.clear();
            for (int i = 0; i < list.size(); i++) {
                titles.add(list.get(i).getTitle());
                fragments.add(createVideoFragment(list.get(i), i));
            }

            // Activity.isDestroyed() exists only from API 17 (JELLY_BEAN_MR1), so older devices
            // skip that check. The adapter is attached only while an activity is present and
            // alive.
            if (getActivity() != null && (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1 || !getActivity().isDestroyed())) {
                // The adapter is created once and reused on later calls, with its fragments and
                // titles replaced.
                if (fragmentAdapter == null) {
                    fragmentAdapter = new BaseFragmentAdapter(getChildFragmentManager(), fragments, titles);
                } else {
                    fragmentAdapter.setFragments(getChildFragmentManager(), fragments, titles);
                }
                // setAdapter is called even when the adapter is reused, so the pager repopulates
                // from the replaced fragments and titles.
                viewPager.setAdapter(fragmentAdapter);
                // The tip is finished only on this path; if the activity is missing or destroyed,
                // the tip keeps its current state.
                loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
            }
        } else if (fragmentAdapter == null || fragmentAdapter.getCount() == 0) {
            loadingTip.setLoadingTip(LoadingTip.LoadStatus.custom, R.mipmap.news_no_data);
        }
    }


    private VideoFragment createVideoFragment(NewsChannelBean.ChannelBean channel, int position) {
        //新闻/视频 子tab
        VideoFragment videoFragment = new VideoFragment();
        Bundle args = new Bundle();
        // Sets this category's first-load flag to true each time a page is created. For example,
        // "video" gives the key "video_video_first_load".
        PrefsUtil.getInstance().putBoolean(channel.getCategory() + "_video_first_load", true);
        // Written under the "video_" keys BaseVideoFragment reads.
        args.putString("video_category", channel.getCategory());
        args.putInt("video_label_id", channel.getLableID());
        args.putInt("video_page_index", position);
        videoFragment.setArguments(args);
        return videoFragment;
    }

    @Override
    public void onManualRefresh() {
        // When mRxManager is null, the refresh request is silently skipped.
        if (mRxManager != null) {
            // The refresh is broadcast over the Rx bus with an empty payload. Pages listening for
            // "VIDEO_START_REFRESH" react to it.
            mRxManager.post("VIDEO_START_REFRESH", "");
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.add_channel_iv) {
            EventTracker.onEvent(getContext(), "hotnews_search_news_channel_manager_click");
            // The channel red-dot flag is cleared before the channel manager opens.
            PrefsUtil.getInstance().putBoolean("channel_reddot_key", false);
            // startAction receives getActivity(), which is null when the fragment is detached.
            NewsChannelActivity.startAction(getActivity());

        } else if (view.getId() == R.id.search_iv) {
        } else if (view.getId() == R.id.video_title) {
        } else if (view.getId() == R.id.news_channel_loadedTip) {
        }
    }
}
