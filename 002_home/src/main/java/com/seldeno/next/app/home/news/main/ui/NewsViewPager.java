/*
 * A ViewPager that shows one NewsFragment page per user news channel and acts as the view for
 * NewsMainPresenter, which each constructor builds. setLoadingView and setMenuBar must come before
 * initWithTab, because initListeners uses loadingTip at once and the presenter's view callbacks
 * use menuBar. Each non-empty channel list rebuilds the pages and relinks the TabLayout. The
 * loading tip's custom status marks a failed or empty load, and it is the signal for home, refresh
 * and tip clicks to request channels again. Header expand and collapse events turn swiping off or
 * on and are passed on to the fragments.
 */
package com.seldeno.next.app.home.news.main.ui;

import android.content.Context;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.CollapseState;
import com.seldeno.next.app.home.callback.BackCallback;
import com.seldeno.next.app.home.callback.ChannelCallback;
import com.seldeno.next.app.home.callback.HomeCallback;
import com.seldeno.next.app.home.callback.PageStateCallback;
import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.app.home.news.main.contract.NewsMainContract;
import com.seldeno.next.app.home.news.main.model.NewsMainModel;
import com.seldeno.next.app.home.news.main.presenter.NewsMainPresenter;
import com.seldeno.next.app.home.news.newspage.ui.NewsFragment;
import com.seldeno.next.app.home.ui.SearchMainActivity;
import com.seldeno.next.app.home.ui.widget.SearchMenuBar;
import com.seldeno.next.app.home.util.AnalyticsUtils;
import com.seldeno.next.app.home.util.ViewUtils;
import com.seldeno.next.common.base.BaseFragmentAdapter;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.LoadingTip;

import java.util.ArrayList;
import java.util.List;

/**
 * 资讯多分类布局
 *
 */

public class NewsViewPager extends ViewPager implements HomeCallback, BackCallback, ChannelCallback, PageStateCallback
        , NewsMainContract.View {

    /**
     * Set through setLoadingView; its custom status doubles as the retry marker checked by
     * onHomeCallback, onRefreshCallback and the tip's click listener.
     */
    public LoadingTip loadingTip;

    private NewsMainPresenter presenter;
    private SearchMainActivity activity;

    private SearchMenuBar menuBar;
    private BaseFragmentAdapter fragmentAdapter;

    private TabLayout tabLayout;                                   //标签布局
    private boolean scrollable = false;                           //是否可以滚动切换
    /**
     * Set by notifyChannelChanged and cleared by finishChannelChange; here it is only read through
     * isChannelChanging.
     */
    private boolean channelChanging = false;                        //分类是否正在改变

    /**
     * Updated by onPageSelected and reset to 0 by notifyChannelChanged; isChannelInSelectedMode
     * compares against it.
     */
    private int currentPage = 0;                                  //当前页索引

    /**
     * Changed by onPageExpanded and onPageCollapsed and read through getHeaderState.
     */
    private CollapseState headerState = CollapseState.STATE_COLLAPSED;  //头部是否收起

    public NewsViewPager(Context context) {
        super(context);
        // The cast means this view must be created with a SearchMainActivity context, or it throws
        // ClassCastException; that activity's support FragmentManager later backs the adapter.
        activity = (SearchMainActivity) context;
        initPresenter();
    }

    public NewsViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
        activity = (SearchMainActivity) context;
        initPresenter();
    }

    private void initPresenter() {
        presenter = new NewsMainPresenter();
        // mContext is assigned before setVM; loadMineChannelsData builds its subscriber with it.
        presenter.mContext = getContext();
        presenter.setVM(this, new NewsMainModel());
    }

    public void setLoadingView(LoadingTip loadingView) {
        this.loadingTip = loadingView;
    }

    public void setMenuBar(SearchMenuBar menuBar) {
        this.menuBar = menuBar;
    }

    public void initWithTab(TabLayout tabLayout) {
        this.tabLayout = tabLayout;
        // Listeners are installed only here, so no channel request starts until a TabLayout is
        // supplied.
        initListeners();
    }

    private void initListeners() {
        // Without a network no request is made and the custom no-data tip is shown; a click on it
        // retries once a network is present.
        if (NetWorkUtils.hasNetwork(getContext())) {
            presenter.requestNewsChannels();
        } else {  //没有网络，显示加载失败
            loadingTip.setLoadingTip(LoadingTip.LoadStatus.custom, R.mipmap.news_no_data);
        }

        setOnPageChangeListener(new OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPage = position;
                if (fragmentAdapter != null) {
                    NewsFragment fragment = (NewsFragment) fragmentAdapter.getCurrentFragment();
                    // The slide event is sent on each page selection once an adapter exists,
                    // whether the change came from a swipe or from a tab linked by
                    // setupWithViewPager.
                    AnalyticsUtils.onEvent(getContext(), "um_search_news_channel_slide");
                    if (fragment != null) {
                        fragment.refreshHeaderState();
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        loadingTip.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Only the custom status retries; clicks while the tip is loading or finished are
                // ignored.
                if (loadingTip.getLoadingTip() == LoadingTip.LoadStatus.custom) {
                    if (NetWorkUtils.hasNetwork(getContext())) {
                        presenter.requestNewsChannels();
                    } else {
                        ToastUitl.showShort(R.string.no_net);
                    }
                }
            }
        });
    }

    //设置是否可以滑动
    public void setScrollable(boolean scrollable) {
        this.scrollable = scrollable;
    }

    /**
     * Returning false while scrolling is off keeps the pager from claiming swipes, so touches
     * reach the pages; onPageExpanded and onPageCollapsed toggle the flag.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // 如果支持滚动切换菜单时，则调用父类的方法
        return this.scrollable ? super.onInterceptTouchEvent(ev) : false;
    }

    @Override
    public void returnMineNewsChannels(List<NewsChannelBean.ChannelBean> mineNewsChannels) {
        // A non-empty list replaces every page; a null or empty list keeps any existing pages and
        // shows the no-data tip only when there are none yet.
        if (mineNewsChannels != null && mineNewsChannels.size() > 0) {
            List<Fragment> fragments = new ArrayList<>();
            List<String> mineChannelsTitle = new ArrayList<>();
            mineChannelsTitle.clear();
            fragments.clear();

            // Each page gets its list index as news_page_index, so page order follows channel
            // order; for example, the third channel gets index 2.
            for (int i = 0; i < mineNewsChannels.size(); i++) {
                mineChannelsTitle.add(mineNewsChannels.get(i).getTitle());
                fragments.add(createChannelFragment(mineNewsChannels.get(i), i));
            }

            // The adapter is created once; later lists are handed to the same adapter object.
            if (fragmentAdapter == null) {
                fragmentAdapter = new BaseFragmentAdapter(activity.getSupportFragmentManager(), fragments, mineChannelsTitle);
            } else {
                fragmentAdapter.setFragments(activity.getSupportFragmentManager(), fragments, mineChannelsTitle);
            }

            // setAdapter runs even for a reused adapter, and the tabs are relinked afterwards so
            // their titles follow the new list.
            setAdapter(fragmentAdapter);

            tabLayout.setupWithViewPager(NewsViewPager.this);

            ViewUtils.dynamicSetTabLayoutMode(tabLayout);
        } else {
            if (fragmentAdapter != null && fragmentAdapter.getCount() > 0) {
                LogUtils.logi("~~~~~~~~~~~~~无分类信息~~~~~~~~~~~~");
            } else {
                loadingTip.setLoadingTip(LoadingTip.LoadStatus.custom, R.mipmap.news_no_data);
            }
        }
    }

    public CollapseState getHeaderState() {
        return headerState;
    }

    /**
     *   创建频道Fragment
     */
    private NewsFragment createChannelFragment(NewsChannelBean.ChannelBean channelBean, int position) {
        NewsFragment fragment = new NewsFragment();
        Bundle bundle = new Bundle();
        bundle.putString("news_type", channelBean.getCategory());
        bundle.putInt("news_lable_id", channelBean.getLableID());
        bundle.putInt("news_page_index", position);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void showLoading(String title) {
        // The title argument is not used; only the tip status changes.
        loadingTip.setLoadingTip(LoadingTip.LoadStatus.loading);
    }

    @Override
    public void stopLoading() {
        //停止菜单栏刷新状态
        menuBar.onHomeRefresh(false);
        menuBar.onBtnRefresh(false);
        loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
    }

    @Override
    public void showErrorTip(String msg) {
        //停止菜单栏刷新状态
        menuBar.onHomeRefresh(false);
        menuBar.onBtnRefresh(false);
        // With no pages, an error leaves the custom tip as the retry point; with pages already
        // shown, they stay in place and the tip is finished.
        if (fragmentAdapter == null || fragmentAdapter.getCount() == 0) {
            loadingTip.setLoadingTip(LoadingTip.LoadStatus.custom, R.mipmap.news_no_data);
        } else {
            LogUtils.logi("~~~~~~~~~~请求分类信息失败~~~~~~~~~~~~~");
            loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
        }
    }

    /**
     * 首页浮动按钮回调点击
     */
    @Override
    public void onFloatBtnClick(View view) {
        int pageIndex = getCurrentItem();
        // Skips the click when no channels are loaded yet or when the current index is past the
        // page count.
        if (fragmentAdapter == null || fragmentAdapter.getCount() <= pageIndex) return;
        NewsFragment fragment = (NewsFragment) fragmentAdapter.getItem(pageIndex);
        if (fragment != null) {
            fragment.onFloatBtnClick(view);
        }
    }

    /**
     * 返回按键
     */
    @Override
    public boolean onBackCallback() {
        return false;
    }

    /**
     * 首页按键回调
     */
    @Override
    public void onHomeCallback() {
        //加载失败状态，重新请求分类数据
        if (loadingTip.getLoadingTip() == LoadingTip.LoadStatus.custom) {
            // In the failed state the press retries the channel load instead of reaching a page.
            presenter.requestNewsChannels();
            return;
        }
        int pageIndex = getCurrentItem();
        if (fragmentAdapter == null || fragmentAdapter.getCount() <= pageIndex) return;
        NewsFragment fragment = (NewsFragment) fragmentAdapter.getItem(pageIndex);
        if (fragment != null) {
            fragment.onHomeCallback();
        }
    }

    @Override
    public void onRefreshCallback() {
        //加载失败状态，重新请求分类数据
        if (loadingTip.getLoadingTip() == LoadingTip.LoadStatus.custom) {
            // Same retry rule as onHomeCallback; otherwise the refresh goes to the current page's
            // fragment.
            presenter.requestNewsChannels();
            return;
        }
        int pageIndex = getCurrentItem();
        if (fragmentAdapter == null || fragmentAdapter.getCount() <= pageIndex) return;
        NewsFragment fragment = (NewsFragment) fragmentAdapter.getItem(pageIndex);
        if (fragment != null) {
            fragment.onRefreshCallback();
        }
    }

    @Override
    public void onMenuCallback() {

    }

    @Override
    public void notifyChannelChanged() {
        // currentPage is reset to 0 before the stored channels reload; the new pages arrive
        // through returnMineNewsChannels.
        channelChanging = true;
        currentPage = 0;
        presenter.loadMineChannelsData();
    }

    public boolean isChannelInSelectedMode(int channelSelectedPageIndex) {
        LogUtils.logi("上次第" + currentPage + ",   本次第 " + channelSelectedPageIndex);
        // True when the jump is more than one page: with currentPage 2, selecting 4 gives 2 and
        // returns true, while selecting 3 gives 1 and returns false.
        return Math.abs(channelSelectedPageIndex - currentPage) > 1;
    }

    @Override
    public void finishChannelChange() {
        channelChanging = false;
    }

    @Override
    public boolean isChannelChanging() {
        return channelChanging;
    }

    @Override
    public void onPageExpanded() {
        LogUtils.logi("~~~~~~~~~~~~~~展开啦~~~~~~~~~~~~~~~~~");
        headerState = CollapseState.STATE_EXPANDED;
        // An expanded header turns off swiping between channels; onPageCollapsed turns it back on.
        setScrollable(false);
        if (fragmentAdapter != null && fragmentAdapter.getCount() > 0) {
            // The loop bound is getChildCount, the number of attached child views, not the
            // adapter's page count; afterwards the current fragment is notified again as well.
            for (int i = 0; i < getChildCount(); i++) {
                NewsFragment fragment = (NewsFragment) fragmentAdapter.getItem(i);
                if (fragment != null) {
                    fragment.onPageExpanded();
                }
            }
            NewsFragment fragment = (NewsFragment) fragmentAdapter.getCurrentFragment();
            if (fragment != null) {
                fragment.onPageExpanded();
            }
        }
    }

    @Override
    public void onPageCollapsed() {
        LogUtils.logi("~~~~~~~~~~~~~~收起来啦~~~~~~~~~~~~~~~~~");
        headerState = CollapseState.STATE_COLLAPSED;
        // Collapsing the header allows swiping between channels again.
        setScrollable(true);
        if (fragmentAdapter != null && fragmentAdapter.getCount() > 0) {
            // Same loop as onPageExpanded: attached child count as the bound, followed by a
            // separate call to the current fragment.
            for (int i = 0; i < getChildCount(); i++) {
                NewsFragment fragment = (NewsFragment) fragmentAdapter.getItem(i);
                if (fragment != null) {
                    fragment.onPageCollapsed();
                }
            }
            NewsFragment fragment = (NewsFragment) fragmentAdapter.getCurrentFragment();
            if (fragment != null) {
                fragment.onPageCollapsed();
            }
        }
    }
}
