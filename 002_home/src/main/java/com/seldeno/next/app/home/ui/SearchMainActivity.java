/*
 * Runs the home navigation screen: a five-column grid of common website groups loaded through a
 * presenter, a collapsible header above a tabbed news pager, and a bottom menu bar. The base-class
 * hooks getLayoutId, initPresenter, initView and doAfterCreate build the screen. The presenter
 * then reports back through showLoading, showCommonWebsite, stopLoading and showErrorTip, which
 * drive the loading tip and the menu bar's refresh indicators. Home, refresh and back actions go
 * to the header behavior first and then to the news pager. The activity registers itself with the
 * application object on create and clears that entry on destroy if it is still current.
 */
package com.seldeno.next.app.home.ui;

import android.content.Intent;
import android.support.design.widget.CoordinatorLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.GridLayoutManager;
import android.view.View;
import android.widget.EditText;

import butterknife.Bind;
import butterknife.OnClick;

import com.seldeno.next.app.home.AggHomeApplication;
import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.UpgradeManager;
import com.seldeno.next.app.home.callback.BackCallback;
import com.seldeno.next.app.home.callback.ChannelCallback;
import com.seldeno.next.app.home.callback.HomeCallback;
import com.seldeno.next.app.home.callback.MenuRefreshListener;
import com.seldeno.next.app.home.callback.PageStateCallback;
import com.seldeno.next.app.home.adapter.CommonWebsiteAdapter;
import com.seldeno.next.app.home.bean.CommonWebsiteBean;
import com.seldeno.next.app.home.news.main.ui.NewsViewPager;
import com.seldeno.next.app.home.news.tab.ui.NewsChannelActivity;
import com.seldeno.next.app.home.ui.behavior.SearchHeaderBehavior;
import com.seldeno.next.app.home.ui.widget.PopMenuManager;
import com.seldeno.next.app.home.ui.widget.SearchBarView;
import com.seldeno.next.app.home.ui.widget.SearchMenuBar;
import com.seldeno.next.app.home.util.AnalyticsUtils;
import com.seldeno.next.app.home.util.AppContextUtils;
import com.seldeno.next.app.home.website.contract.CommonWebsiteContract;
import com.seldeno.next.app.home.website.model.CommonWebsiteModel;
import com.seldeno.next.app.home.website.presenter.CommonWebsitePresenter;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.irecyclerview.IRecyclerView;
import com.seldeno.next.irecyclerview.animation.ScaleInAnimation;

import java.util.ArrayList;
import java.util.List;

/**
 * 导航页
 */
public class SearchMainActivity extends BaseActivity<CommonWebsitePresenter, CommonWebsiteModel>
        implements HomeCallback, ChannelCallback, CommonWebsiteContract.View {

    /**
     * Assigned directly by the generated binder, so these fields must stay non-private.
     */
    @Bind(R.id.search_bottom_layout)            public SearchMenuBar mMenuBar;
    @Bind(R.id.search_top_bar_collapsed_layout) public SearchBarView mCollapsedSearchbar;
    @Bind(R.id.search_top_bar_layout)           public SearchBarView mExpanedSearchbar;
    @Bind(R.id.common_website_irecycler)        public IRecyclerView mCommonRecycler;
    @Bind(R.id.fab)                             public FloatingActionButton mFloatBtn;
    @Bind(R.id.tabs)                            public TabLayout mTabLayout;
    @Bind(R.id.news_viewpager)                  public NewsViewPager mNewsViewpager;
    @Bind(R.id.loadedTip)                       public LoadingTip mLoadedTip;
    @Bind(R.id.news_channel_loadedTip)          public LoadingTip mNewsLoadedTip;

    /**
     * The edit fields inside the two search bars, found in initView. They serve only as tap
     * targets that open SearchBarActivity.
     */
    public  EditText     collapsedSearchEdit;
    public  EditText     expandedSearchEdit;

    /**
     * Read from the header view's CoordinatorLayout params in initView. The null checks in back
     * and home handling cover calls made before that point.
     */
    private SearchHeaderBehavior         headerBehavior;
    private BackCallback                 channelChangeListener;
    /**
     * Time in ms of the last back press that reached the exit prompt; 0 means there has been none
     * yet.
     */
    private long                         lastBackPressTime = 0;
    /**
     * Set to the news pager in initView, and the floating button's clicks are forwarded to it.
     */
    private PageStateCallback            floatButtonCallback = null;
    private List<CommonWebsiteBean.GroupBean> websiteGroups = new ArrayList<>();
    private CommonWebsiteAdapter commonWebsiteAdapter;
    /**
     * Ensures the upgrade check runs at most once per activity instance.
     */
    private boolean upgradeChecked;


    @Override
    protected void onNewIntent(Intent intent) {
        // Without setIntent, later getIntent calls would still return the intent that first
        // launched the activity.
        setIntent(intent);
        super.onNewIntent(intent);
    }

    public void doAfterCreate() {
        AggHomeApplication.setSearchMain(this);
    }

    public int getLayoutId() {
        // Status bars become transparent as a side effect whenever the base class asks for the
        // layout id.
        setTransparentStateBars();
        return R.layout.activity_main;
    }

    public void initPresenter() {
        mPresenter.setVM(this, new CommonWebsiteModel());

        mCommonRecycler.setLayoutManager(new GridLayoutManager(this, 5));
        websiteGroups.clear();
        commonWebsiteAdapter = new CommonWebsiteAdapter(this, websiteGroups, mPresenter);
        commonWebsiteAdapter.openLoadAnimation(new ScaleInAnimation());
        // Hides the refresh header and load-more footer, so the grid shows neither pull-to-refresh
        // nor load-more views.
        setLoadingViewsVisibility(mCommonRecycler, View.GONE);
        mCommonRecycler.setAdapter(commonWebsiteAdapter);

        // With no network no request is sent. The tip switches to the custom no-data state, which
        // the tip's click listener treats as retryable.
        if (NetWorkUtils.hasNetwork(this)) {
            mPresenter.getCommonWebsiteData();
        } else {
            ToastUitl.showShort(AppContextUtils.getString(2131230754));
            mLoadedTip.setLoadingTip(LoadingTip.LoadStatus.custom, R.mipmap.website_no_data);
        }
    }

    public void initView() {
        collapsedSearchEdit = (EditText) mCollapsedSearchbar.findViewById(R.id.search_edittext);
        expandedSearchEdit = (EditText) mExpanedSearchbar.findViewById(R.id.search_edittext);

        // AppBar Header layout
        View appHeaderView = findViewById(R.id.news_view_header_layout);

        CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) appHeaderView.getLayoutParams();
        // The cast requires the layout to declare SearchHeaderBehavior on this view. Registering
        // this activity as scroll callback routes the header's expand and collapse events to
        // onPageExpanded and onPageCollapsed.
        headerBehavior = (SearchHeaderBehavior) params.getBehavior();
        headerBehavior.setScrollCallback(this);

        mNewsViewpager.setLoadingView(mNewsLoadedTip);
        mNewsViewpager.setMenuBar(mMenuBar);
        mNewsViewpager.initWithTab(mTabLayout);
        setFloatButtonCallback(mNewsViewpager);
        setChannelChangeListener(mNewsViewpager);

        mMenuBar.setOnMenuClickCallback(this);
        // Called once so the pager starts in the expanded state that matches an open header.
        onPageExpanded();

        initClickListeners();
    }

    public NewsViewPager getNewsPager() {
        return mNewsViewpager;
    }

    private void setFloatButtonCallback(PageStateCallback pageStateCallback) {
        floatButtonCallback = pageStateCallback;
    }

    private void setChannelChangeListener(BackCallback backListener) {
        channelChangeListener = backListener;
    }

    public BackCallback getChannelChangeListener() {
        return channelChangeListener;
    }

    private void initClickListeners() {
        mFloatBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEvent(mContext, "um_search_float_button_click");
                floatButtonCallback.onFloatBtnClick(v);
            }
        });

        collapsedSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEvent(mContext, "um_search_index_search_box_click");
                startActivity(SearchBarActivity.class);
            }
        });

        expandedSearchEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEvent(mContext, "um_search_index_search_box_click");
                startActivity(SearchBarActivity.class);
            }
        });

        mLoadedTip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Retry happens only in the custom state, set after no network, an empty result or
                // an error with an empty grid. Taps while loading or finished do nothing.
                if (mLoadedTip.getLoadingTip() == LoadingTip.LoadStatus.custom) {
                    if (NetWorkUtils.hasNetwork(SearchMainActivity.this)) {
                        mPresenter.getCommonWebsiteData();
                    } else {
                        ToastUitl.showShort(AppContextUtils.getString(2131230754));
                    }
                }
            }
        });
    }

    public MenuRefreshListener getRefreshCallback() {
        return mMenuBar;
    }



    @Override
    public void showCommonWebsite(List<CommonWebsiteBean.GroupBean> list) {
        if (list != null && list.size() > 0) {
            List<CommonWebsiteBean.GroupBean> websites;
            // Caps the grid at ten groups. For example, 14 groups become subList(0, 10), showing
            // the first ten; subList is a view backed by the list passed in.
            if (list.size() > 10) {
                websites = list.subList(0, 10);
            } else {
                websites = list;
            }
            commonWebsiteAdapter.replaceAll(websites);
            commonWebsiteAdapter.notifyDataSetChanged();
        } else {
            // A null or empty result leaves the adapter's previous content in place and shows the
            // no-data tip.
            mLoadedTip.setLoadingTip(LoadingTip.LoadStatus.custom, R.mipmap.website_no_data);
        }
    }

    private void setLoadingViewsVisibility(IRecyclerView irecyclerView, int visibility) {
        irecyclerView.getLoadMoreFooterView().setVisibility(visibility);
        irecyclerView.getRefreshHeaderView().setVisibility(visibility);
    }

    @Override
    public void onBackPressed() {
        // Every back press is consumed here; the activity only closes through finish inside
        // onBackCallback.
        onBackCallback();
    }

    @Override
    protected void onPause() {
        // Turns off both refresh indicators so a spinning state is not left showing while paused.
        mMenuBar.onHomeRefresh(false);
        mMenuBar.onBtnRefresh(false);
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 应用不再持有已销毁的首页（旋转时新的实例可能已经登记）
        if (AggHomeApplication.getSearchMain() == this) {
            AggHomeApplication.setSearchMain(null);
        }
    }

    /**
     * Each step consumes the press in priority order: open popup menu, collapsed header, news
     * pager, then the double-press exit.
     */
    @Override
    public boolean onBackCallback() {
        if (PopMenuManager.getInstance().isShowing()) {
            PopMenuManager.getInstance().closePop();
            return true;
        }

        if ((headerBehavior != null) && headerBehavior.isClosed()) {
            headerBehavior.openPager();
            return true;
        }

        if (mNewsViewpager.onBackCallback()) {
            return true;
        }

        long currentTime = System.currentTimeMillis();
        // For example, a press at t=10000 stores the time and shows the prompt. A second press at
        // 11500 (1500 ≤ 2000) finishes the activity. A second press at 13000 (3000 > 2000) instead
        // shows the prompt again and restarts the window.
        if (lastBackPressTime == 0 || currentTime - lastBackPressTime > 2000) {
            lastBackPressTime = currentTime;
            showLongToast("再按一次退出应用");
        } else if (currentTime - lastBackPressTime <= 2000) {
            lastBackPressTime = currentTime;
            finish();
        }
        return true;
    }

    @Override
    public void onHomeCallback() {
        // While the header is collapsed, the home button only reopens it; a refresh needs a second
        // press.
        if ((headerBehavior != null) && headerBehavior.isClosed()) {
            headerBehavior.openPager();
        } else if (NetWorkUtils.hasNetwork(this)) {
            // The home refresh indicator switched on here is switched off again by stopLoading or
            // showErrorTip.
            mMenuBar.onHomeRefresh(true);
            mPresenter.getCommonWebsiteData();
            mNewsViewpager.onHomeCallback();
        } else {
            ToastUitl.showShort(AppContextUtils.getString(2131230754));
        }
    }

    @Override
    public void onRefreshCallback() {
        if (NetWorkUtils.hasNetwork(this)) {
            mPresenter.getCommonWebsiteData();
            mNewsViewpager.onRefreshCallback();
        } else {
            ToastUitl.showShort(AppContextUtils.getString(2131230754));
        }
    }

    @Override
    public void onMenuCallback() {
    }

    @Override
    public void onPageExpanded() {
        mNewsViewpager.onPageExpanded();
    }

    @Override
    public void onPageCollapsed() {
        mNewsViewpager.onPageCollapsed();
    }

    @OnClick(R.id.add_channel_iv)
    public void onChannelAddClick() {
        AnalyticsUtils.onEvent(mContext, "um_search_news_channel_manager_click");
        NewsChannelActivity.startAction(this);
    }

    @Override
    public void showLoading(String msg) {
        // The full loading state appears only while the grid is empty. Otherwise the existing
        // sites stay visible and the request is just logged.
        if (commonWebsiteAdapter == null || commonWebsiteAdapter.getSize() <= 0) {
            mLoadedTip.setLoadingTip(LoadingTip.LoadStatus.loading);
        } else {
            LogUtils.logi("~~~~~~~~~~~~开始请求导航数据~~~~~~~~~~~~~");
        }
    }

    @Override
    public void stopLoading() {
        mMenuBar.onHomeRefresh(false);
        mMenuBar.onBtnRefresh(false);
        mLoadedTip.setLoadingTip(LoadingTip.LoadStatus.finish);
    }

    @Override
    public void showErrorTip(String msg) {
        mMenuBar.onHomeRefresh(false);
        mMenuBar.onBtnRefresh(false);
        // On error, a grid that already has content keeps it and only hides the tip. An empty grid
        // gets the custom tip so a tap can retry.
        if (commonWebsiteAdapter == null || commonWebsiteAdapter.getSize() <= 0) {
            mLoadedTip.setLoadingTip(LoadingTip.LoadStatus.custom, R.mipmap.website_no_data);
        } else {
            mLoadedTip.setLoadingTip(LoadingTip.LoadStatus.finish);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change; checkUpgradeOnFocus filters out the calls that should not
        // trigger a check.
        checkUpgradeOnFocus();
        super.onWindowFocusChanged(hasFocus);
    }

    private void checkUpgradeOnFocus() {
        // hasWindowFocus defers the check until the window really has focus. The flag is set
        // before the call, so a focus change during the check cannot start a second one.
        if (hasWindowFocus() && !upgradeChecked) {
            upgradeChecked = true;
            UpgradeManager.getInstance(this).checkUpgrade();
        }
    }
}
