/*
 * Shows a category's video news list in a pull-to-refresh RecyclerView, filling it first from a
 * cached copy and then from requests that the presenter answers through returnVideoListData,
 * showErrorTip and stopLoading. Refresh results are prepended with a count tip and load-more
 * results are appended. Both paths end in finishLoading, which clears the busy flags, closes the
 * header or footer and sets the full-page tip. The flags isPrepared, isLoading, isRefreshing and
 * isViewDestroyed gate every request and view update, and named events on mRxManager let other
 * screens scroll, refresh or reload this list. Item attach callbacks report each bean's first
 * on-screen exposure.
 */
package com.seldeno.next.video.page.ui;

import android.graphics.drawable.Drawable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;

import com.seldeno.next.R;
import com.seldeno.next.ad.AdManager;
import com.seldeno.next.ad.AdManager2;
import com.seldeno.next.adapter.NewListAdapter;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.callback.ManualRefreshable;
import com.seldeno.next.common.commonutils.DisplayUtil;
import com.seldeno.next.common.commonutils.JsonUtils;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.irecyclerview.IRecyclerView;
import com.seldeno.next.irecyclerview.OnLoadMoreListener;
import com.seldeno.next.irecyclerview.OnRefreshListener;
import com.seldeno.next.irecyclerview.widget.LoadMoreFooterView;
import com.seldeno.next.irecyclerview.widget.NewsLoadingView;
import com.seldeno.next.util.AdTimeUtils;
import com.seldeno.next.util.AnimUtil;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.util.ReportUtils;
import com.seldeno.next.video.page.contract.VideoListContract;
import com.seldeno.next.video.page.model.VideoListModel;
import com.seldeno.next.video.page.presenter.VideoListPresenter;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public final class VideoFragment extends BaseVideoFragment<VideoListPresenter, VideoListModel> implements ManualRefreshable, OnLoadMoreListener, OnRefreshListener, VideoListContract.View {
    private IRecyclerView recyclerView;
    private LoadingTip loadingTip;
    private LinearLayout pageTipsLayout; // 顶部提示
    private NewsLoadingView loadingView; // 进度条
    private NewListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set by initPresenter and cleared by loadVideoData and onDestroyView, so the automatic load
     * runs at most once per presenter setup.
     */
    private boolean isPrepared = false;
    /**
     * Set in onDestroyView and reset in initPresenter; callbacks that arrive late check it before
     * touching views.
     */
    private boolean isViewDestroyed = false;
    /**
     * Set by loadVideoData and reset only in onDestroyView in this class, so it blocks further
     * automatic loads for the life of the view.
     */
    private boolean isLoading = false;
    /**
     * Marks that the list on screen came from cache; returnVideoListData clears it once a list has
     * been shown.
     */
    private boolean isCacheData = false;
    /**
     * Snapshot of the adapter's items taken in onDestroyView; loadByCache prefers it to the stored
     * JSON when the view is rebuilt.
     */
    private List<NewsMixedBean> cacheList = new ArrayList<>();
    /**
     * Set by showLoading and cleared by finishLoading; onManualRefresh ignores calls while it is
     * true.
     */
    private boolean isRefreshing = false;
    /**
     * Marker bean of type "video_refresh_flag", created when a refresh is prepended to a non-empty
     * list; before a new one is made, the old one is removed if the adapter contains it. The
     * scroll listener posts tips only while it is non-null.
     */
    private NewsMixedBean newsMixedBean = null;
    /**
     * Item count of the last refresh, 8 until a refresh arrives; the scroll listener compares it
     * against the last fully visible position.
     */
    private int validSize = 8;
    /**
     * The most recently scheduled hide for pageTipsLayout, kept so it can be cancelled before a
     * newer tip is shown and when the view is destroyed.
     */
    private Runnable hideRun = null;
    /**
     * Shortest time in milliseconds that a manual refresh keeps the header spinner visible.
     */
    private long MIN_REFRESH_TIME = 600L;
    private long mBeginManualRefreshTime = 0;
    /**
     * Chooses the delayed header close in finishRefresh; finishLoading clears it after every
     * finish.
     */
    private boolean isManualRefresh = false;
    private boolean isPullDown = false;

    @Override
    public void registerRxEvent() {
        // Uses the non-smooth path, which jumps when the list is far down and scrolls smoothly
        // otherwise.
        mRxManager.on("VIDEO_LIST_TO_TOP", new Consumer<String>() {
            @Override
            public void accept(String str) throws Exception {
                scrollToTop(false);
            }
        });

        mRxManager.on("VIDEO_START_REFRESH", new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // Only a live, visible fragment responds; clearing isRefreshing first lets
                // onManualRefresh run even if an earlier refresh left the flag set.
                if (!isViewDestroyed && getUserVisibleHint()) {
                    isRefreshing = false;
                    onManualRefresh();
                }
            }
        });

        mRxManager.on("network_connect_video", new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // On reconnect the list is reloaded only when it is empty, so content already
                // shown is left in place.
                if (aBoolean) {
                    if (!isViewDestroyed && getUserVisibleHint()) {
                        if (adapter.getSize() == 0) {
                            onManualRefresh();
                        }
                    }
                }
            }
        });
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Leaving the page only records a tracking event; nothing is cancelled.
        if (!isVisibleToUser) {
            EventTracker.onEvent(getActivity(), "hotnews_video_channel_scroll");
        }
        // Uses the same rule as initView: load when the list is empty, or when the
        // "<category>_video_first_load" preference is true (true when absent; it is not written
        // here). loadVideoData's own guards still decide whether anything is sent.
        if (isVisibleToUser) {
            if (adapter != null && adapter.getSize() > 0) {
                if (PrefsUtil.getInstance().getBoolean(category + "_video_first_load", true)) {
                    loadVideoData();
                }
            } else {
                loadVideoData();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Resets every busy flag so a rebuilt view starts idle and a late result does not act on
        // the old views.
        isViewDestroyed = true;
        isLoading = false;
        isPrepared = false;
        isRefreshing = false;
        isManualRefresh = false;
        // An empty adapter leaves the previous cacheList untouched, so an older snapshot can
        // survive.
        if (adapter != null && adapter.getSize() > 0) {
            cacheList.clear();
            cacheList.addAll(adapter.getAll());
        }
        if (recyclerView != null) {
            recyclerView.setRefreshing(false);
        }
        if (pageTipsLayout != null) {
            AnimUtil.animClose(pageTipsLayout, DisplayUtil.dip2px(32), 0L);
            // Cancels the pending hide so it cannot run against a view that is being torn down.
            pageTipsLayout.removeCallbacks(hideRun);
        }
        super.onDestroyView();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_news_layout;
    }

    @Override
    public void initPresenter() {
        super.initPresenter();
        // Links the presenter to this view and the model; isPrepared then allows one automatic
        // load.
        mPresenter.setVM(this, mModel);
        isViewDestroyed = false;
        isPrepared = true;
    }

    @Override
    protected void initView(View rootVeiw) {
        recyclerView = (IRecyclerView) rootVeiw.findViewById(R.id.news_recycler);
        loadingTip = (LoadingTip) rootVeiw.findViewById(R.id.loadedTip);
        pageTipsLayout = (LinearLayout) rootVeiw.findViewById(R.id.page_tips_layout);
        loadingView = (NewsLoadingView) rootVeiw.findViewById(R.id.news_loading_view_layout);
        // Ad requests for the category start before the adapter exists, so the presenter can later
        // insert ads into lists.
        AdConfigBean adConfig = AdManager2.getInstance().getAdConfig(category);
        AdManager.getInstance().startAdRequests(adConfig);
        layoutManager = new LinearLayoutManager(getContext());
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewListAdapter(getActivity(), labelId, category, this, true);
        recyclerView.setAdapter(adapter);
        recyclerView.setOnRefreshListener(this);
        recyclerView.setOnLoadMoreListener(this);
        setListener();
        // Cached items are shown before any request, so a later refresh result is prepended above
        // them.
        loadByCache();
        if (adapter.getSize() > 0) {
            if (PrefsUtil.getInstance().getBoolean(category + "_video_first_load", true)) {
                loadVideoData();
            }
        } else {
            loadVideoData();
        }
        //得到一条从view树上分离的通知
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            @Override
            public void onChildViewAttachedToWindow(View view) {
                Object tag = view.getTag();
                if (tag != null && tag instanceof NewsMixedBean) {
                    NewsMixedBean newsMixedBean = (NewsMixedBean) tag;
                    // The bean's shown flag makes each item count once, however often it is
                    // re-attached by scrolling. Items attached while the fragment is hidden stay
                    // unflagged and are counted when next attached while visible.
                    if (newsMixedBean != null && !newsMixedBean.isNewsShowedInScreen()) {
                        if (getUserVisibleHint()) {
                            LogUtils.loge("video addOnChildAttach:" + newsMixedBean.getTitle());
                            newsMixedBean.setNewsShowedInScreen(true);
                            view.setTag(newsMixedBean);
                            // News items and ads report to different counters; ads also fire two
                            // tracking events.
                            if (!newsMixedBean.isAdvert()) {
                                ReportUtils.newsRequestShowClickReport(2, 2, 1, newsMixedBean.getNid(), newsMixedBean.getType());
                                EventTracker.onEvent(getActivity(), "hotnews_video_show_in_screen");
                            } else {
                                // Ads holding a native ad object are reported only when their type
                                // matches one of the two checked strings. Ads without one are
                                // reported as "local_AD" when typed so, and under a fixed source
                                // name otherwise.
                                if (newsMixedBean != null && newsMixedBean.getmNativeAd() != null) {
                                    if (newsMixedBean.isAdvert() && newsMixedBean.getmNativeAd() != null) {
                                        if ("baidu".equals(newsMixedBean.getType())) {
                                            ReportUtils.adRequestShowClickReport(1, 21, 1, "", "baidu");

                                        } else if ("gdt".equals(newsMixedBean.getType())) {
                                            ReportUtils.adRequestShowClickReport(1, 21, 1, "", "gdt");
                                        }
                                    }
                                } else if (newsMixedBean != null && "local_AD".equals(newsMixedBean.getType())) {
                                    ReportUtils.adRequestShowClickReport(1, 21, 1, "", "local_AD");
                                } else {
                                    ReportUtils.adRequestShowClickReport(1, 21, 1, "", "xinwenyuan");
                                }
                                EventTracker.onEvent(getActivity(), "hotnews_ad_show_in_screen");
                                EventTracker.onEvent(getActivity(), "hotnews_video_ad_show_in_screen");
                            }
                        }
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {

            }
        });
    }

    public void setListener() {
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Only downward scrolls are considered, so scrolling back up never posts the tip.
                if (!isViewDestroyed && layoutManager != null) {
                    if (dy > 0) {
                        int lastCompletelyPos = layoutManager.findLastCompletelyVisibleItemPosition();
                        if (newsMixedBean != null) {
                            // With a last refresh of 10 items, the tip event fires when item 11
                            // becomes the last fully visible one, that is, just past the new
                            // batch.
                            if (lastCompletelyPos == (validSize + 1)) {
                                mRxManager.post("VIDEO_REFRESH_TIPS", validSize);
                            }
                        }
                    }

                }
            }
        });

        loadingTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The custom state is the empty-list state set by finishLoading, so taps act only
                // when no items are shown.
                if (loadingTip.getLoadingTip() == LoadingTip.LoadStatus.custom) {
                    if (NetWorkUtils.hasNetwork(getContext())) {
                        mPresenter.getVideoListDataRequest(category);
                    } else {
                        // Offline, it falls back to the JSON stored under "video_cache_key" plus
                        // the category; an empty or unreadable cache shows a toast instead.
                        String cache = PrefsUtil.getInstance().getString("video_cache_key" + category);
                        List<NewsMixedBean> netList = JsonUtils.fromJson(cache, new TypeToken<List<NewsMixedBean>>() {
                        });
                        if (netList != null && netList.size() > 0) {
                            // Whether these items are prepended or appended depends on the page
                            // bean's current refresh flag.
                            returnVideoListData(netList);
                            stopLoading();
                        } else {
                            ToastUitl.showShort(getResources().getString(R.string.no_net));
                        }
                    }
                }
            }
        });
    }

    public void loadVideoData() {
        // Needs a live, prepared, visible view and no load already started; otherwise the call
        // does nothing.
        if (!isViewDestroyed && isPrepared && !isLoading && getUserVisibleHint()) {
            showLoading(getContext().getString(R.string.loading));
            // The "<category>_first_load" preference is written false on first use, so the
            // first-auto-refresh event is tracked once per category.
            if (PrefsUtil.getInstance().getBoolean(category + "_first_load", true)) {
                PrefsUtil.getInstance().putBoolean(category + "_first_load", false);
                EventTracker.onEvent(getContext(), "hotnews_video_first_auto_refresh");
            }
            // Clearing isPrepared and setting isLoading stops further automatic loads until the
            // presenter is set up again.
            isPrepared = false;
            isLoading = true;
            if (NetWorkUtils.hasNetwork(getContext())) {
                EventTracker.onEvent(getContext(), "hotnews_video_page_refresh_click");
                adapter.getPageBean().setRefresh(true);
                isPullDown = false;
                if (!isPullDown) {
                    // A -1 delay with an empty message shows the animated dots until the result
                    // replaces them with its tip.
                    showLoadingTip(-1L, "", false);
                }
                mPresenter.getVideoListDataRequest(category);
            } else {
                // Offline, loading ends at once. A non-empty list gets a network-error header tip,
                // and an empty one gets a 2-second overlay tip.
                stopLoading();
                if (adapter != null && adapter.getSize() > 0) {
                    Drawable top = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon_error);
                    top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                    recyclerView.setTipContent(getResources().getString(R.string.net_break), top);
                } else {
                    showCompleteTip(2000L, getResources().getString(R.string.net_break), false);
                }
            }
        }
    }

    public void loadByCache() {
        List<NewsMixedBean> list;
        // The in-memory snapshot from the previous view takes priority over the stored JSON.
        if (cacheList != null && cacheList.size() > 0) {
            list = cacheList;
        } else {
            String cache = PrefsUtil.getInstance().getString("video_cache_key" + category);
            list = JsonUtils.fromJson(cache, new TypeToken<List<NewsMixedBean>>() {
            });
        }

        if (list != null && list.size() > 0) {
            isCacheData = true;
            // With a network, the presenter inserts ads into the cached list before it is shown;
            // offline, the list is shown as stored.
            if (NetWorkUtils.hasNetwork(ContextUtils.getContext())) {
                returnVideoListData(mPresenter.handleForInsertAd(list));
            } else {
                returnVideoListData(list);
            }
            stopLoading();
        }
    }

    @Override
    public void returnVideoListData(List<NewsMixedBean> list) {
        // The report at the end runs for a non-empty list on a live view, or for any non-null list
        // once the view is destroyed; the empty-list branch returns before it.
        if (!isViewDestroyed && list != null) {
            // An empty result changes no items; on a refresh the header shows the no-data tip.
            if (list.size() == 0) {
                if (pageTipsLayout != null) {
                    AnimUtil.animClose(pageTipsLayout, DisplayUtil.dip2px(32), 0L);
                }
                if (adapter.getPageBean().isRefresh()) {
                    Drawable top = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon_error);
                    top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                    recyclerView.setTipContent(getResources().getString(R.string.news_no_data_tips), top);
                }
                return;
            }

            if (adapter.getPageBean().isRefresh()) {
                if (getUserVisibleHint()) {
                    mRxManager.post("VIDEO_REFRESH_TIPS_HIDE", 0);
                }
                // A refresh of 12 items sets validSize to 12 and puts 12 into the tip text, which
                // is shown in the header and, unless this was a pull-down, in the overlay for 1800
                // ms.
                validSize = list.size();
                String refreshTip = "为您更新" + validSize + "条数据";
                Drawable top = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon);
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                recyclerView.setTipContent(refreshTip, top);
                if (!isPullDown) {
                    showLoadingTip(1800L, refreshTip, true);
                }
                // Only when older items exist is the last new item flagged as last refresh data,
                // marking where the new batch ends.
                if (adapter.getSize() > 0 && list.size() > 0) {
                    if (newsMixedBean != null && adapter.contains(newsMixedBean)) {
                        adapter.remove(newsMixedBean);
                    }
                    newsMixedBean = new NewsMixedBean();
                    newsMixedBean.setType("video_refresh_flag");
                    list.get(list.size() - 1).setLastRefreshData(true);
                }
                // Refresh results go above existing items; load-more results in the else branch go
                // below them.
                adapter.addAllAt(0, list);
            } else {
                EventTracker.onEvent(getContext(), "hotnews_video_add_more_times");
                adapter.addAll(list);
            }
            stopLoading();
            if (isCacheData) {
                isCacheData = false;
            }
        } else if (pageTipsLayout != null) {
            AnimUtil.animClose(pageTipsLayout, DisplayUtil.dip2px(32), 0L);
        }
        reportListShow(list);
    }

    @Override
    public void showLoading(String title) {
        //开始刷新
        isRefreshing = true;
        // The title is unused. The full-page loading state appears only for an empty list that is
        // not already in that state.
        if (!isViewDestroyed && adapter != null && adapter.getSize() == 0 && loadingTip.getLoadingTip() != LoadingTip.LoadStatus.loading) {
            loadingTip.setLoadingTip(LoadingTip.LoadStatus.loading);
        }
    }

    @Override
    public void stopLoading() {
        finishLoading();
    }

    @Override
    public void showErrorTip(String msg) {
        // Four cases: with items, the overlay is closed and a header tip is set; with no items, a
        // 2-second overlay tip is shown. The network state picks the message and icon.
        if (NetWorkUtils.hasNetwork(getContext())) {
            if (adapter != null && adapter.getSize() > 0) {
                //列表数据
                if (pageTipsLayout != null) {
                    pageTipsLayout.removeCallbacks(hideRun);
                    AnimUtil.animClose(pageTipsLayout, DisplayUtil.dip2px(32), 0L);
                }
                Drawable top = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon);
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                recyclerView.setTipContent(getResources().getString(R.string.news_load_latest_tips), top);
            } else {
                showLoadingTip(2000L, getResources().getString(R.string.news_load_error_tips), false);
            }
        } else {
            if (adapter != null && adapter.getSize() > 0) {
                if (pageTipsLayout != null) {
                    pageTipsLayout.removeCallbacks(hideRun);
                    AnimUtil.animClose(pageTipsLayout, DisplayUtil.dip2px(32), 0L);
                }
                Drawable top = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon_error);
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                recyclerView.setTipContent(getResources().getString(R.string.net_break), top);
            } else {
                showLoadingTip(2000L, getResources().getString(R.string.net_break), false);
            }
        }
        // Always ends in finishLoading, so the busy flags, header and footer are reset after any
        // error.
        finishLoading();
    }

    @Override
    public void onLoadMore(View view) {
        //上拉加载更多 视频 模块请求接口
        if (!isViewDestroyed) {
            // Clearing the refresh flag makes returnVideoListData append the result, and makes
            // finishLoading hide the footer instead of closing the header.
            adapter.getPageBean().setRefresh(false);
            recyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.LOADING);
            mPresenter.getVideoListDataRequest(category);
        }
    }

    /*
     * call back for onPullDown
     * 下拉刷新
     **/
    @Override
    public void onRefresh() {
        //百度 视频去判断倒计时
        AdTimeUtils.isTimeOutCheckForBaiduAd(true);
        // This suppresses the overlay result tip for this pull-down; loadVideoData and a manual
        // refresh of an empty list set it back to false.
        isPullDown = true;
        // The overlay closes after a 120 ms delay instead of at once.
        if (pageTipsLayout != null) {
            AnimUtil.animClose(pageTipsLayout, DisplayUtil.dip2px(32), 120L);
        }
        if (!isViewDestroyed && recyclerView != null) {
            adapter.getPageBean().setRefresh(true);
            EventTracker.onEvent(getContext(), "hotnews_video_page_refresh_click");
            mPresenter.getVideoListDataRequest(category);
        }
    }

    @Override
    public void onManualRefresh() {
        //手动刷新
        if (!NetWorkUtils.hasNetwork(getContext())) {
            if (adapter != null && adapter.getSize() > 0) {
                //给结束刷新的头部设置提示图标和内容
                Drawable top = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon_error);
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                recyclerView.setTipContent(getResources().getString(R.string.net_break), top);
            } else {
                showCompleteTip(2000L, getResources().getString(R.string.net_break), false);
            }
        } else {
            // showLoading sets isRefreshing, so repeated calls are ignored until finishLoading
            // runs.
            if (!isViewDestroyed && !isRefreshing && recyclerView != null && adapter != null) {
                showLoading("");
                scrollToTop(true);
                adapter.getPageBean().setRefresh(true);
                if (adapter.getSize() > 0) {
                    if (pageTipsLayout != null) {
                        AnimUtil.animClose(pageTipsLayout, DisplayUtil.dip2px(32), 0L);
                    }
                    // With items present, this branch sends no request itself; it records the
                    // start time and shows the refresh header, which finishRefresh keeps up for at
                    // least MIN_REFRESH_TIME.
                    isManualRefresh = true;
                    mBeginManualRefreshTime = System.currentTimeMillis();
                    recyclerView.setRefreshing(true);
                } else {
                    EventTracker.onEvent(getContext(), "hotnews_video_page_refresh_click");
                    // Not a pull-down: the result replaces the dots overlay with its tip.
                    isPullDown = false;
                    showLoadingTip(-1L, "", false);
                    mPresenter.getVideoListDataRequest(category);
                }
            }
        }
    }

    private void finishLoading() {
        // Cleared before the destroyed check, so a refresh can start again even after a late
        // finish.
        isRefreshing = false;
        if (!isViewDestroyed) {
            mRxManager.post("VIDEO_STOP_REFRESH", "");
            // The refresh flag picks what to close: the header for refresh, the footer for
            // load-more.
            if (adapter.getPageBean().isRefresh()) {
                finishRefresh(isManualRefresh);
            } else {
                recyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE);
            }
            if (adapter != null && adapter.getSize() > 0) {
                loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
            } else {
                // An empty list shows the custom no-data state, which is what enables the
                // tap-to-retry in setListener.
                loadingTip.setLoadingTip(LoadingTip.LoadStatus.custom, R.mipmap.news_no_data);
            }
        }
        // Cleared after finishRefresh has read it, so the delayed close applies only to the
        // refresh that set it.
        isManualRefresh = false;
    }

    private void showCompleteTip(long delay, String msg, boolean isSuccess) {
        // Unlike the message branch of showLoadingTip, this one cancels the pending hide and opens
        // the overlay itself, so it can be used when no loading dots are showing.
        if (pageTipsLayout != null) {
            pageTipsLayout.removeCallbacks(hideRun);
            AnimUtil.animOpen(pageTipsLayout, DisplayUtil.dip2px(32), 0L);
            loadingView.showDots(false);
            if (isSuccess) {
                Drawable top = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon);
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                loadingView.onComplete(msg, top);
            } else {
                Drawable top = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon_error);
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                loadingView.onComplete(msg, top);
            }
            // Storing the new runnable in hideRun lets later removeCallbacks calls cancel this
            // hide.
            hideRun = new Runnable() {
                public void run() {
                    if (pageTipsLayout != null) {
                        AnimUtil.animClose(pageTipsLayout, DisplayUtil.dip2px(32), 200L);
                    }
                }
            };
            pageTipsLayout.postDelayed(hideRun, delay);
        }
    }

    /**
     * A delay of -1 with an empty message shows the animated loading dots;
     * otherwise the result message is shown and hidden after the delay.
     */
    private void showLoadingTip(long delay, String msg, boolean isSuccess) {
        // The dots branch schedules no hide; the overlay stays open until a message tip or a close
        // replaces it.
        if (delay == -1L && TextUtils.isEmpty(msg)) {
            if (pageTipsLayout != null) {
                pageTipsLayout.removeCallbacks(hideRun);
                AnimUtil.animOpen(pageTipsLayout, DisplayUtil.dip2px(32), 0L);
                loadingView.showDots(true);
                loadingView.startAnimation();
            }
        } else {
            // The message branch only changes the overlay's content and schedules its close. In
            // loadVideoData then returnVideoListData, the dots are replaced by the count tip and
            // closed after 1800 ms.
            if (isSuccess) {
                Drawable top = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon);
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                loadingView.onComplete(msg, top);
            } else {
                Drawable top = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon_error);
                top.setBounds(0, 0, top.getMinimumWidth(), top.getMinimumHeight());
                loadingView.onComplete(msg, top);
            }
            hideRun = new Runnable() {
                public void run() {
                    if (pageTipsLayout != null) {
                        AnimUtil.animClose(pageTipsLayout, DisplayUtil.dip2px(32), 200L);
                    }
                }
            };
            pageTipsLayout.postDelayed(hideRun, delay);
        }
    }

    /**
     * A manual refresh keeps the refresh header visible for at least MIN_REFRESH_TIME.
     */
    private void finishRefresh(boolean isManual) {
        if (isManual) {
            // If a manual refresh began at 0 ms and finishes at 250 ms, the header closes 350 ms
            // later; at 700 ms it closes at once.
            long refreshDuration = System.currentTimeMillis() - mBeginManualRefreshTime;
            if (refreshDuration >= MIN_REFRESH_TIME) {
                recyclerView.setRefreshing(false);
            } else {
                recyclerView.postDelayed(new Runnable() {
                    public void run() {
                        recyclerView.setRefreshing(false);
                    }
                }, MIN_REFRESH_TIME - refreshDuration);
            }
        } else {
            recyclerView.setRefreshing(false);
        }
    }

    @Override
    public void scrollToTop(boolean isSmooth) {
        // Nothing happens for an empty list or a destroyed view.
        if (!isViewDestroyed && recyclerView != null && adapter != null && adapter.getSize() > 0) {
            // true jumps straight to the top. false scrolls smoothly unless the first fully
            // visible item is at position 30 or beyond, in which case it jumps. When no item is
            // fully visible the position is -1, which gives a smooth scroll.
            if (isSmooth) {
                recyclerView.scrollToPosition(0);
            } else {
                if (layoutManager.findFirstCompletelyVisibleItemPosition() >= 30) {
                    recyclerView.scrollToPosition(0);
                } else {
                    recyclerView.smoothScrollToPosition(0);
                }
            }
        }
    }

    /**
     * 列表展示统计上报
     */
    private void reportListShow(List<NewsMixedBean> list) {
        if (list == null) {
            return;
        }
        int listCount = 0;
        StringBuffer nids = new StringBuffer();
        String type = "";
        // Only non-ad items count. Two news items (nid 5 and 7, type v) and one ad give a count of
        // 2, the string "5,v;7,v;" and type v.
        for (NewsMixedBean newsBean : list) {
            if (!newsBean.isAdvert()) {
                listCount++;
                nids.append(newsBean.getNid()).append(",").append(newsBean.getType()).append(";");
                if (TextUtils.isEmpty(type)) {
                    type = newsBean.getType();
                }
            }
        }
        // Sent even when every item is an ad, with a count of 0 and empty strings.
        ReportUtils.newsRequestShowClickReport(2, 1, listCount, nids.toString(), type);
    }
}
