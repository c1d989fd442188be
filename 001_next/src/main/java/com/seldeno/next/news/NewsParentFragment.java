/*
 * Hosts the news screen: one NewsFragment page per channel in the user's list, a tab strip, a
 * channel-manager button with an optional red dot, a single home-activity entry, and a search
 * panel that slides in from the left. Nothing loads until ENABLE_LOAD_NEWS arrives; after that the
 * presenter loads local channels, fetches the latest ones and asks for the home activity, and its
 * results come back through the View callbacks. The slide panel is exposed through a static
 * MenuController that exists only between initView and onDestroyView. Event-bus messages carry
 * channel changes, network recovery, refresh start and stop, and menu visibility.
 */
package com.seldeno.next.news;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.bean.NewsChannelBean.ChannelBean;
import com.seldeno.next.bean.WidgetDataBean;
import com.seldeno.next.callback.ManualRefreshable;
import com.seldeno.next.callback.MenuController;
import com.seldeno.next.common.badge.Badge;
import com.seldeno.next.common.badge.BadgeView;
import com.seldeno.next.common.base.BaseFragment;
import com.seldeno.next.common.base.BaseFragmentAdapter;
import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.commonutils.DisplayUtil;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.news.main.contract.NewsMainContract;
import com.seldeno.next.news.main.model.NewsMainModel;
import com.seldeno.next.news.main.presenter.NewsMainPresenter;
import com.seldeno.next.news.newspage.ui.NewsFragment;
import com.seldeno.next.news.tab.ui.NewsChannelActivity;
import com.seldeno.next.search.searcher.ui.SearchFragment;
import com.seldeno.next.ui.widget.MenuBar;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.util.TabLayoutUtils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻页：每个“我的频道”一页 NewsFragment，频道按钮和红点，首页活动入口，以及从左侧滑入的搜索菜单（SearchFragment）。
 * 搜索菜单建好后（ENABLE_LOAD_NEWS）才开始加载频道
 */
public class NewsParentFragment extends BaseFragment<NewsMainPresenter, NewsMainModel>
        implements NewsMainContract.View, ManualRefreshable, View.OnClickListener {

    /**
     * 首页活动的位置（Config/GetActivity 的 Type）
     */
    private static final String HOME_ACTIVE_PLACE = "1";
    /**
     * Static so other screens can reach the menu through getMenuController; it is null before
     * initView runs and after onDestroyView.
     */
    private static MenuController menuController;

    private MenuBar menuBar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private LoadingTip loadingTip;
    private View addChannelView;
    private TextView homeActiveView;
    private BaseFragmentAdapter fragmentAdapter;
    private List<ChannelBean> channels = new ArrayList<>();
    private Badge channelBadge;
    private WidgetDataBean homeActive;
    /**
     * Set by the first ENABLE_LOAD_NEWS and checked before every retry, so no channel request is
     * made before loading is enabled.
     */
    private boolean loadEnabled = false;

    public static MenuController getMenuController() {
        return menuController;
    }

    public void setMenuBar(MenuBar menuBar) {
        this.menuBar = menuBar;
        // Registers this fragment as the menu bar's refresh callback, which ends in
        // onManualRefresh.
        menuBar.setNewsRefreshCb(this);
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_news_main;
    }

    @Override
    public void initPresenter() {
        mPresenter.setVM(this, mModel);
        registerRxEvent();
    }

    private void registerRxEvent() {
        // SearchFragment 的界面建好后发出，只响应第一次
        mRxManager.on("ENABLE_LOAD_NEWS", new Consumer<Boolean>() {
            @Override
            public void accept(Boolean enable) throws Exception {
                // Later true events are ignored, so the three requests are made only once per
                // fragment instance.
                if (enable && !loadEnabled) {
                    loadEnabled = true;
                    mPresenter.loadMineChannelsData();
                    mPresenter.requestLatestNewsChannels();
                    mPresenter.getHomeActiveDataRequest(HOME_ACTIVE_PLACE);
                }
            }
        });
        // 频道编辑或服务端频道更新后，HomeActivity 回到前台时发出
        mRxManager.on("NEWS_CHANNEL_CHANGED", new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                mPresenter.loadMineChannelsData();
            }
        });
        mRxManager.on("NETWORK_CONNECT_CHANNEL", new Consumer<Boolean>() {
            @Override
            public void accept(Boolean connected) throws Exception {
                // On reconnect, retries the channel request only after loading was enabled and
                // only while no channels are shown yet.
                if (connected && loadEnabled && channels.isEmpty()) {
                    mPresenter.requestLatestNewsChannels();
                }
            }
        });
        mRxManager.on("NEWS_STOP_REFRESH", new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                if (menuBar != null) {
                    menuBar.onBtnRefresh(R.id.img_news, false);
                }
            }
        });
    }

    @Override
    protected void initView(View view) {
        tabLayout = (TabLayout) view.findViewById(R.id.news_tab_layout);
        viewPager = (ViewPager) view.findViewById(R.id.news_viewpager);
        loadingTip = (LoadingTip) view.findViewById(R.id.news_channel_loadedTip);
        addChannelView = view.findViewById(R.id.add_channel_iv);
        homeActiveView = (TextView) view.findViewById(R.id.home_active_tv);
        addChannelView.setOnClickListener(this);
        homeActiveView.setOnClickListener(this);
        loadingTip.setOnClickListener(this);
        view.findViewById(R.id.hfv_home).setOnClickListener(this);
        // Created before SearchFragment is added, so the static controller already exists when the
        // search panel is built.
        menuController = new SlideMenu(view.findViewById(R.id.search_menu_layout), mRxManager);
        // Starts in the loading state; stopLoading or a channel result replaces it.
        loadingTip.setLoadingTip(LoadingTip.LoadStatus.loading);
        addNewsChannelBadge(true);

        // Skips adding when a fragment with this tag already exists in the child fragment manager,
        // so the panel is never added twice.
        if (getChildFragmentManager().findFragmentByTag("searchFragment") == null) {
            // 桌面组件或首页活动带来的搜索内容交给 SearchFragment
            Intent intent = getActivity().getIntent();
            Bundle args = new Bundle();
            // Passes the search content from the launching intent, which may be absent, on to
            // SearchFragment.
            args.putSerializable("searchBeanFromWidgetAndHomeActive", intent.getSerializableExtra("searchBeanFromWidgetAndHomeActive"));
            // A missing extra reads as -1, so the flag is true only when the intent carries
            // exactly the value compared here.
            args.putBoolean("widgetFlag", intent.getIntExtra("widgetFlag", -1) == 4386);
            SearchFragment searchFragment = new SearchFragment();
            searchFragment.setArguments(args);
            getChildFragmentManager().beginTransaction()
                    .add(R.id.search_menu_layout, searchFragment, "searchFragment").commitAllowingStateLoss();
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.add_channel_iv) {
            EventTracker.onEvent(getContext(), "hotnews_search_news_channel_manager_click");
            // Clearing the preference first means addNewsChannelBadge(false) removes the dot, and
            // later calls with true will not show it again.
            PrefsUtil.getInstance().putBoolean("channel_reddot_key", false);
            addNewsChannelBadge(false);
            NewsChannelActivity.startAction(getActivity());
        } else if (id == R.id.hfv_home) {
            menuController.openMenu(true);
        } else if (id == R.id.home_active_tv) {
            if (homeActive != null) {
                // Reports with 2 on click, against 1 when the entry is shown in
                // returnHomeActiveData, then hands the item to HANDLER_CUSTOM_INFO listeners.
                mPresenter.homeActiveReportRequest(homeActive.getType(), homeActive.getTitle(), 2);
                mRxManager.post("HANDLER_CUSTOM_INFO", homeActive);
            }
        } else if (id == R.id.news_channel_loadedTip) {
            // Tapping the tip retries only after loading is enabled, while no channels exist, and
            // when no request is already showing the loading state.
            if (loadEnabled && channels.isEmpty() && loadingTip.getLoadingTip() != LoadingTip.LoadStatus.loading) {
                mPresenter.requestLatestNewsChannels();
            }
        }
    }

    /**
     * 搜索菜单打开时先关闭菜单
     */
    public boolean onBackPressed() {
        // Returns true when the back press was used to close the open menu, and false to let the
        // caller handle it.
        if (menuController != null && menuController.isMenuOpened()) {
            menuController.closeMenu(true);
            return true;
        }
        return false;
    }

    @Override
    public void onManualRefresh() {
        mRxManager.post("NEWS_START_REFRESH", "");
    }

    @Override
    public void returnMineNewsChannels(List<ChannelBean> list) {
        // 本地还没有频道时等服务端的
        if (list == null || list.isEmpty() || sameChannels(list)) {
            // An unchanged category list leaves the pager and its pages untouched.
            return;
        }
        // Remembers the current category so the same channel stays selected after a rebuild.
        // Example: if "tech" is at index 2 and the new list puts it at index 4, the loop sets
        // currentIndex to 4; if the category is gone, the first tab is shown.
        String current = channels.isEmpty() ? null : channels.get(viewPager.getCurrentItem()).getCategory();
        channels = new ArrayList<>(list);
        List<Fragment> fragments = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        int currentIndex = 0;
        for (int i = 0; i < channels.size(); i++) {
            ChannelBean channel = channels.get(i);
            titles.add(channel.getTitle());
            fragments.add(createNewsFragment(channel, i));
            if (channel.getCategory().equals(current)) {
                currentIndex = i;
            }
        }
        if (fragmentAdapter == null) {
            fragmentAdapter = new BaseFragmentAdapter(getChildFragmentManager(), fragments, titles);
        } else {
            // Reuses the existing adapter, handing it the fresh fragments and titles, and sets it
            // on the pager again below.
            fragmentAdapter.setFragments(getChildFragmentManager(), fragments, titles);
        }
        viewPager.setAdapter(fragmentAdapter);
        viewPager.setCurrentItem(currentIndex, false);
        // Linked after the adapter and current item are set, so the tabs match the new pages.
        tabLayout.setupWithViewPager(viewPager);
        TabLayoutUtils.dynamicSetTabLayoutMode(tabLayout);
        loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
    }

    /**
     * Compares only categories and their order; a list whose titles changed but whose categories
     * did not counts as the same, so it does not trigger a rebuild.
     */
    private boolean sameChannels(List<ChannelBean> list) {
        if (list.size() != channels.size()) {
            return false;
        }
        for (int i = 0; i < list.size(); i++) {
            if (!list.get(i).getCategory().equals(channels.get(i).getCategory())) {
                return false;
            }
        }
        return true;
    }

    private NewsFragment createNewsFragment(ChannelBean channel, int position) {
        NewsFragment fragment = new NewsFragment();
        Bundle args = new Bundle();
        args.putString("news_category", channel.getCategory());
        args.putInt("news_lable_id", channel.getLableID());
        // Each page gets its channel's category, label id and position through arguments.
        args.putInt("news_page_index", position);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void addNewsChannelBadge(boolean show) {
        // The dot shows only while the channel_reddot_key preference is true, and the badge is
        // built once; later true calls leave it in place.
        if (show && PrefsUtil.getInstance().getBoolean("channel_reddot_key", false)) {
            if (channelBadge == null) {
                channelBadge = new BadgeView(getContext())
                        .bindTarget(addChannelView)
                        .setBadgeText("")
                        .setBadgePadding(4, true)
                        .setGravityOffset(6, 6, true)
                        .setBadgeBackgroundColor(getResources().getColor(R.color.badge_red_color));
            }
        } else if (!show && channelBadge != null) {
            // Hides the badge without animation and drops the reference, so a later show builds a
            // new badge.
            channelBadge.hide(false);
            channelBadge = null;
        }
    }

    @Override
    public void returnHomeActiveData(List<WidgetDataBean> data) {
        if (data == null || data.isEmpty()) {
            showHomeActiveError("");
            return;
        }
        // Only the first item is used; a null or empty list hides the entry through
        // showHomeActiveError.
        homeActive = data.get(0);
        homeActiveView.setText(homeActive.getTitle());
        homeActiveView.setVisibility(View.VISIBLE);
        mPresenter.homeActiveReportRequest(homeActive.getType(), homeActive.getTitle(), 1);
    }

    @Override
    public void showHomeActiveError(String msg) {
        // Clearing the item makes later clicks on the entry do nothing.
        homeActive = null;
        homeActiveView.setVisibility(View.GONE);
    }

    @Override
    public void showLoading(String title) {
        // The loading tip covers the screen only while no channels exist, so refreshes of a filled
        // pager do not hide it.
        if (channels.isEmpty()) {
            loadingTip.setLoadingTip(LoadingTip.LoadStatus.loading);
        }
    }

    @Override
    public void stopLoading() {
        if (channels.isEmpty()) {
            // If loading ends with no channels, a no-data image replaces the loader instead of
            // hiding it.
            loadingTip.setLoadingTip(LoadingTip.LoadStatus.custom, R.mipmap.news_no_data);
        } else {
            loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
        }
    }

    @Override
    public void showErrorTip(String msg) {
        if (channels.isEmpty()) {
            loadingTip.setLoadingTip(LoadingTip.LoadStatus.netError);
        }
    }

    @Override
    public void onDestroyView() {
        // Resetting the shared and cached state means a recreated view starts with no channels, so
        // the first channel result always rebuilds the pager.
        menuController = null;
        channels = new ArrayList<>();
        fragmentAdapter = null;
        channelBadge = null;
        super.onDestroyView();
    }

    /**
     * 从左侧滑入的搜索菜单；打开/关闭时发 SLIDE_MENU_HIDDEN（true 为打开，HomeActivity 据此隐藏底部菜单）
     */
    private static class SlideMenu implements MenuController {
        private final transient View menu;
        private final transient RxManager rxManager;
        /**
         * Tracks the intended state: it is set at the start of a slide, not when the animation
         * ends.
         */
        private boolean opened = false;
        /**
         * While locked, open and close both return without doing anything.
         */
        private boolean locked = false;

        SlideMenu(View menu, RxManager rxManager) {
            this.menu = menu;
            this.rxManager = rxManager;
        }

        @Override
        public void toggleMenu() {
            if (opened) {
                closeMenu(true);
            } else {
                openMenu(true);
            }
        }

        @Override
        public void openMenu(boolean withAnim) {
            if (opened || locked) {
                return;
            }
            opened = true;
            menu.setVisibility(View.VISIBLE);
            // Slides from one screen width beyond the left edge to its resting position, then
            // tells listeners the menu is open.
            slide(-DisplayUtil.getScreenWidth(menu.getContext()), 0, withAnim);
            rxManager.post("SLIDE_MENU_HIDDEN", true);
        }

        @Override
        public boolean isMenuOpened() {
            return opened;
        }

        @Override
        public void closeMenu(boolean withAnim) {
            if (!opened || locked) {
                return;
            }
            opened = false;
            // The view stays visible during the slide out; the animation listener hides it at the
            // end.
            slide(0, -DisplayUtil.getScreenWidth(menu.getContext()), withAnim);
            rxManager.post("SLIDE_MENU_HIDDEN", false);
        }

        private void slide(float from, float to, boolean withAnim) {
            // Without animation the duration is 0, so the move finishes at once but still passes
            // through the same end listener.
            ObjectAnimator animator = ObjectAnimator.ofFloat(menu, "translationX", from, to).setDuration(withAnim ? 250 : 0);
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    // Checks opened when the animation ends, so a menu reopened during its close
                    // slide is not hidden.
                    if (!opened) {
                        menu.setVisibility(View.GONE);
                    }
                }
            });
            animator.start();
        }

        /**
         * 菜单只由点击开关，没有手势
         */
        @Override
        public void interceptTouch(boolean isIntercept) {
        }

        @Override
        public void lockMenu(boolean isLock) {
            locked = isLock;
        }
    }
}
