/*
 * Shows one news category as a scrolling list, filling it first from an in-memory snapshot or a
 * preference-stored cache, then from the presenter, which answers through returnNewsListData,
 * showErrorTip and stopLoading. Whether returned items go on top or are appended depends on the
 * refresh flag of the adapter's page bean, which each request path sets before it calls the
 * presenter. Shared booleans block duplicate or late requests and choose where results show: the
 * recycler view's own tip, or the separate tip bar with its loading dots. Bus events scroll,
 * refresh or reload the page, and items are reported as they come on screen and as lists arrive.
 */
package com.seldeno.next.news.newspage.ui;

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
import com.seldeno.next.bean.NewsMixedListBean;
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
import com.seldeno.next.news.newspage.contract.NewsListContract;
import com.seldeno.next.news.newspage.model.NewsListModel;
import com.seldeno.next.news.newspage.presenter.NewsListPresenter;
import com.seldeno.next.util.AdTimeUtils;
import com.seldeno.next.util.AnimUtil;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.util.ReportUtils;
import com.google.gson.reflect.TypeToken;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 新闻列表
 */

public final class NewsFragment extends BaseNewsFragment<NewsListPresenter, NewsListModel> implements ManualRefreshable,
        OnLoadMoreListener, OnRefreshListener, NewsListContract.View {

    private IRecyclerView recyclerView;
    private LoadingTip loadingTip;
    private LinearLayout tipLayout;
    private NewsLoadingView loadingView;
    private NewListAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set true only in initPresenter and cleared when loadNewsData starts, so the automatic load
     * runs at most once per presenter init; onDestroyView also clears it.
     */
    private boolean readyToLoad = false;
    private boolean destroyed = false;
    /**
     * Set by loadNewsData and cleared only in onDestroyView, so together with readyToLoad it
     * blocks a second automatic load in the same view lifetime.
     */
    private boolean loadingInProgress = false;
    private boolean loadedFromCache = false;
    /**
     * Holds the adapter's items when the view is destroyed, so loadByCache can refill a recreated
     * view without reading preferences.
     */
    private List<NewsMixedListBean.NewsMixedBean> cachedList = new ArrayList<>();
    /**
     * True from showLoading until finishLoading; onManualRefresh returns early while it is set.
     */
    private boolean refreshing = false;
    /**
     * Marker bean of type REFRESH_FLAG, created on each refresh that lands on a non-empty list;
     * the scroll listener posts its refresh tip only once one exists.
     */
    private NewsMixedListBean.NewsMixedBean refreshFlagBean = null;

    /**
     * Size of the last refreshed batch; starts at 8 and is compared by the scroll listener against
     * the last completely visible position.
     */
    private int newDataCount = 8;
    /**
     * Pending close of tipLayout, kept so a later tip or onDestroyView can cancel it; otherwise an
     * older timer could close a newer tip early.
     */
    private Runnable hideTipRunnable = null;

    /**
     * Minimum time in milliseconds that the spinner of a manual refresh stays up; see
     * stopRefreshDelayed.
     */
    private long minRefreshDuration = 600l;
    private long refreshStartTime = 0l;
    /**
     * True only from the moment onManualRefresh shows the spinner until finishLoading, where it
     * selects the delayed spinner stop.
     */
    private boolean manualRefresh = false;
    /**
     * Set by the pull gesture in onRefresh; while set, returnNewsListData shows its count only in
     * the recycler view's tip and leaves the tip bar alone.
     */
    private boolean pullRefresh = false;

    @Override
    public void registerRxEvent() {
        // Passing false lets scrollToTop choose between a jump and a smooth scroll by distance.
        mRxManager.on("NEWS_LIST_TO_TOP", new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                scrollToTop(false);
            }
        });
        mRxManager.on("NEWS_START_REFRESH", new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {
                // Only the visible page reacts; refreshing is cleared first so the in-progress
                // guard in onManualRefresh does not swallow this request.
                if (destroyed) return;
                if (getUserVisibleHint()) {
                    refreshing = false;
                    onManualRefresh();
                }
            }
        });
        mRxManager.on("NETWORK_CONNECT_NEWS", new Consumer<Boolean>() {
            @Override
            public void accept(Boolean aBoolean) throws Exception {
                // On reconnect only a visible, empty page reloads; pages that already show items
                // keep them.
                if (aBoolean && !destroyed  && getUserVisibleHint()) {
                    if (adapter.getSize() == 0) {
                        onManualRefresh();
                    }
                }
            }
        });
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        //屏幕已经滑走
        if (!isVisibleToUser) {
            EventTracker.onEvent(getActivity(), "hotnews_news_channel_scroll");
        }
        // On becoming visible, an empty page always tries to load, and a page with items tries
        // only while its category's first-load preference is still true; loadNewsData's own guards
        // still apply, so nothing happens once readyToLoad is false.
        if (isVisibleToUser) {
            //非首页频道自动刷新
            if (adapter != null && adapter.getSize() > 0) {
                //首次加载自动刷新
                boolean firstLoad = PrefsUtil.getInstance().getBoolean((newsCategory + "_first_load"), true);
                if (firstLoad) {
                    loadNewsData();
                }
            } else {
                loadNewsData();
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Flags are reset so callbacks that arrive after destruction do nothing, and the next
        // initPresenter can enable loading again.
        destroyed = true;
        loadingInProgress = false;
        readyToLoad = false;
        refreshing = false;
        manualRefresh = false;


        // Snapshot for loadByCache when the view is recreated; if the adapter is empty, the
        // previous snapshot is kept.
        if (adapter != null && adapter.getSize() > 0) {
            cachedList.clear();
            cachedList.addAll(adapter.getAll());
        }
        //设置刷新完毕，防止Activity Destory时，某频道的刷新View还在显示
        if (recyclerView != null) {
            recyclerView.setRefreshing(false);
        }

        //停止提示栏的计时器并收起提示栏
        if (tipLayout != null) {
            tipLayout.removeCallbacks(hideTipRunnable);
            AnimUtil.animClose(tipLayout, DisplayUtil.dip2px(32), 0);
        }

        // The parent is called last, after items are saved and timers are stopped.
        super.onDestroyView();
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_news_layout;
    }

    @Override
    public void initPresenter() {
        super.initPresenter();
        // The presenter needs its view and model before any request; readyToLoad set here is what
        // lets the first loadNewsData through.
        mPresenter.setVM(this, mModel);
        destroyed = false;
        readyToLoad = true;
    }

    @Override
    protected void initView(View view) {
        recyclerView = (IRecyclerView) view.findViewById(R.id.news_recycler);
        loadingTip = (LoadingTip) view.findViewById(R.id.loadedTip);
        tipLayout = (LinearLayout) view.findViewById(R.id.page_tips_layout);
        loadingView = (NewsLoadingView) view.findViewById(R.id.news_loading_view_layout);
        // Ad requests for this category start before the adapter is built.
        AdConfigBean adBean = AdManager2.getInstance().getAdConfig(newsCategory);
        //加载广告
        AdManager.getInstance().startAdRequests(adBean);
        //初始化layoutManager
        layoutManager = new LinearLayoutManager(getContext());
        //设置RecyclerView layoutmanager
        recyclerView.setLayoutManager(layoutManager);
        //初始化adapter
        adapter = new NewListAdapter(getActivity(), newsLabelId, newsCategory, this, false);
        //设置adapter
        recyclerView.setAdapter(adapter);
        //设置刷新Listener
        recyclerView.setOnRefreshListener(this);
        //设置加载更多Listener
        recyclerView.setOnLoadMoreListener(this);
        //设置监听并加载缓存数据
        setListener();
        // Cache is rendered before the auto-load check below, so adapter.getSize() counts cached
        // items and a cached page auto-loads only on the category's first visit.
        loadByCache();
        //推荐channel进入的日志
        if ("youlike".equals(newsCategory)) {
            EventTracker.onEvent(getContext(), "hotnews_news_enter_recommend_channel");
        }
        //非首页频道自动刷新
        if (adapter.getSize() > 0) {
            //首次加载自动刷新
            boolean firstLoad = PrefsUtil.getInstance().getBoolean((newsCategory + "_first_load"), true);
            if (firstLoad) {
                loadNewsData();
            }
        } else {
            loadNewsData();
        }
        //新闻和广告在屏幕显示的统计
        recyclerView.addOnChildAttachStateChangeListener(new RecyclerView.OnChildAttachStateChangeListener() {
            // Each item view's tag carries its bean; the bean's shown-on-screen flag limits the
            // report to one per bean, and only while this page is visible.
            @Override
            public void onChildViewAttachedToWindow(View view) {
                Object obj = view.getTag();
                if (obj == null || !(obj instanceof NewsMixedListBean.NewsMixedBean)) return;
                NewsMixedListBean.NewsMixedBean bean = (NewsMixedListBean.NewsMixedBean) obj;
                if (bean == null) return;
                if (!bean.isNewsShowedInScreen() && getUserVisibleHint()) {
                    bean.setNewsShowedInScreen(true);
                    view.setTag(bean);
                    // News items are reported with first argument 2 for videos and 1 otherwise,
                    // each with its own tracker event.
                    if (!bean.isAdvert()) {
                        LogUtils.loge("news addOnChildAttach:" + bean.getTitle());
                        //视频在屏幕显示
                        if (bean.isHasVideo()) {
                            EventTracker.onEvent(getActivity(), "hotnews_video_show_in_screen");
                            ReportUtils.newsRequestShowClickReport(2, 2, 1, bean.getNid(), bean.getType());
                            //新闻在屏幕显示
                        } else {
                            ReportUtils.newsRequestShowClickReport(1, 2, 1, bean.getNid(), bean.getType());
                            EventTracker.onEvent(getActivity(), "hotnews_show_in_screen");
                        }
                    } else {
                        //上报广告信息
                        if (bean.getmNativeAd() != null) {
                            //广告list展示日志
                            if (bean.isAdvert() && bean.getmNativeAd() != null) {
                                // Ads with a native ad object are reported only for types baidu
                                // and gdt; those without one are reported as local_AD or else as
                                // xinwenyuan.
                                if ("baidu".equals(bean.getType())) {
                                    ReportUtils.adRequestShowClickReport(1, 21, 1, "", "baidu");
                                } else if ("gdt".equals(bean.getType())) {
                                    ReportUtils.adRequestShowClickReport(1, 21, 1, "", "gdt");
                                }
                            }
                        } else {
                            if (bean != null && "local_AD".equals(bean.getType())) {
                                //广告list展示日志
                                ReportUtils.adRequestShowClickReport(1, 21, 1, "", "local_AD");
                            } else {
                                ReportUtils.adRequestShowClickReport(1, 21, 1, "", "xinwenyuan");
                            }
                        }
                        EventTracker.onEvent(getActivity(), "hotnews_ad_show_in_screen");
                    }
                }
            }

            @Override
            public void onChildViewDetachedFromWindow(View view) {
            }
        });
    }


    public void setListener() {
        // Only downward scrolls (dy > 0) are inspected.
        recyclerView.setOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (destroyed) return;
                if (layoutManager != null && dy > 0) {
                    //向下滚动
                    int lastCompletelyVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    // For example, after a refresh of 5 items the tip event is posted when
                    // position 6 becomes completely visible.
                    if (refreshFlagBean != null && lastCompletelyVisibleItem == newDataCount + 1) {
                        mRxManager.post("NEWS_REFRESH_TIPS", newDataCount);
                    }
                    //youlike上滚日志
                    if ("youlike".equals(newsCategory)) {
                        // For the youlike category, reaching position 8 completely visible logs an
                        // upward-scroll event.
                        if (lastCompletelyVisibleItem == 8) {
                            EventTracker.onEvent(getActivity(), "hotnews_news_recommend_up_scroll");
                        }
                    }
                }
            }
        });
        // 加载异常提示点击事件监听
        loadingTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks act only in the custom no-data state that finishLoading sets on an empty
                // list: online it requests again, offline it falls back to the preference cache,
                // or shows a toast when that is empty.
                if (loadingTip.getLoadingTip() == LoadingTip.LoadStatus.custom) {
                    if (NetWorkUtils.hasNetwork(getContext())) {
                        mPresenter.getNewsListDataRequest(newsCategory, false);
                    } else {
                        List<NewsMixedListBean.NewsMixedBean> cacheList = JsonUtils.fromJson(PrefsUtil.getInstance().getString("news_cache_key" + newsCategory),
                                new TypeToken<List<NewsMixedListBean.NewsMixedBean>>() {
                                });
                        if (cacheList != null && cacheList.size() > 0) {
                            returnNewsListData(cacheList);
                            stopLoading();
                        } else {
                            ToastUitl.showShort(getResources().getString(R.string.no_net));
                        }
                    }
                }
            }
        });
    }

    //加载新闻数据
    public void loadNewsData() {
        // No-op after destruction, before initPresenter, while a load is marked in progress, or
        // while the page is hidden.
        if (destroyed || !readyToLoad || loadingInProgress) return;
        if (!getUserVisibleHint()) return;
        showLoading(getContext().getString(R.string.loading));
        //首次加载自动刷新
        boolean firstLoad = PrefsUtil.getInstance().getBoolean((newsCategory + "_first_load"), true);
        // The first-load flag is cleared here, so later visits to a page that already has items do
        // not auto-load.
        if (firstLoad) {
            PrefsUtil.getInstance().putBoolean((newsCategory + "_first_load"), false);
            EventTracker.onEvent(getContext(), "hotnews_first_auto_refresh");
        }
        // Both flags close the gate for another automatic load until the view is recreated.
        readyToLoad = false;
        loadingInProgress = true;
        if (NetWorkUtils.hasNetwork(getContext())) {
            EventTracker.onEvent(getContext(), "hotnews_news_page_refresh_click");
            // A refresh flag of true makes returnNewsListData prepend the result instead of
            // appending it.
            adapter.getPageBean().setRefresh(true);
            pullRefresh = false;
            //显示加载动画
            if (!pullRefresh) {
                // Shows loading dots in the tip bar with no close timer; the result or error later
                // replaces them with a timed tip.
                showLoadingOrTipBar(-1, "", false);
            }
            mPresenter.getNewsListDataRequest(newsCategory, false);
        } else {
            // Offline, loading ends at once; a page with items shows the network tip in the
            // recycler view, an empty one in the tip bar for 2000 ms.
            stopLoading();
            if (adapter != null && adapter.getSize() > 0) {
                Drawable drawable = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon_error);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                recyclerView.setTipContent(getResources().getString(R.string.net_break), drawable);
            } else {
                showTipBar(2 * 1000, getResources().getString(R.string.net_break), false);
            }
        }
    }

    public void loadByCache() {
        List<NewsMixedListBean.NewsMixedBean> cacheList = null;
        // The in-memory snapshot wins over the preference cache stored under "news_cache_key" plus
        // the category.
        if (cachedList != null && cachedList.size() > 0) {
            cacheList = cachedList;
        } else {
            //从缓存渲染页面
            cacheList = JsonUtils.fromJson(PrefsUtil.getInstance().getString("news_cache_key" + newsCategory),
                    new TypeToken<List<NewsMixedListBean.NewsMixedBean>>() {
                    });
        }
        if (cacheList != null && cacheList.size() > 0) {
            //缓存数据
            loadedFromCache = true;
            // Online, cached items go through the presenter's handleForInsertAd before display;
            // offline they are shown as stored.
            if (NetWorkUtils.hasNetwork(getContext())) {
                returnNewsListData(((NewsListPresenter) mPresenter).handleForInsertAd(cacheList));
            } else {
                returnNewsListData(cacheList);
            }
            // Goes through finishLoading, which marks the loading tip finished now that items are
            // shown.
            stopLoading();
        }

    }

    @Override
    public void returnNewsListData(List<NewsMixedListBean.NewsMixedBean> datas) {
        // A null list or a destroyed view only closes the tip bar.
        if (!destroyed && datas != null) {
            // An empty list closes the bar and, on a refresh, shows the no-data tip; it returns
            // before stopLoading, so loading is not finished on this path.
            if (datas.size() == 0) {
                if (tipLayout != null) {
                    AnimUtil.animClose(tipLayout, DisplayUtil.dip2px(32), 0);
                }
                //刷新空白提示
                if (adapter.getPageBean().isRefresh()) {
                    Drawable drawable = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon_error);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    recyclerView.setTipContent(getResources().getString(R.string.news_no_data_tips), drawable);
                }
                return;
            }
            //刷新
            if (adapter.getPageBean().isRefresh()) {
                //如果当前页面在显示
                if (getUserVisibleHint()) {
                    // Only the visible page hides the scroll-triggered refresh tip.
                    mRxManager.post("NEWS_REFRESH_TIPS_HIDE", 0);
                }
                // For example, 12 new items give a tip counting 12, and the scroll tip then fires
                // at position 13.
                newDataCount = datas.size();
                String tip = "为您更新" + newDataCount + "条数据";
                Drawable drawable = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                recyclerView.setTipContent(tip, drawable);

                // A pull refresh shows the count only through the recycler view's tip; any other
                // refresh also shows it in the tip bar for 1800 ms.
                if (!pullRefresh) {
                    showLoadingOrTipBar(1800, tip, true);
                }

                //设置刷新标示的bean
                if (adapter.getSize() > 0 && datas.size() > 0) {
                    //之前存在则删除
                    if (refreshFlagBean != null && adapter.contains(refreshFlagBean)) {
                        // At most one marker is kept: an older marker still in the adapter is
                        // removed before a new one is made, and the last new item is flagged with
                        // setLastRefreshData.
                        adapter.remove(refreshFlagBean);
                    }
                    refreshFlagBean = new NewsMixedListBean.NewsMixedBean();
                    refreshFlagBean.setType("REFRESH_FLAG");
                    datas.get(datas.size() - 1).setLastRefreshData(true);
                }

                // Refreshed items go to the top, above existing ones.
                adapter.addAllAt(0, datas);
                //加载更多
            } else {
                // A load-more appends at the end.
                EventTracker.onEvent(getContext(), "hotnews_news_add_more_times");
                adapter.addAll(datas);
            }
            stopLoading();
            //如果是缓存的数据就重置
            if (loadedFromCache) {
                loadedFromCache = false;
            }
        } else {
            if (tipLayout != null) {
                AnimUtil.animClose(tipLayout, DisplayUtil.dip2px(32), 0);
            }
        }

        // Reached for non-empty lists and for the null or destroyed cases (null returns inside);
        // the empty-list path has already returned.
        reportListShow(datas);

    }


    @Override
    public void showLoading(String tip) {
        // Set even when no indicator is shown, so onManualRefresh stays blocked until
        // finishLoading.
        refreshing = true;
        // The full-page loading tip appears only on an empty list; a list with items relies on the
        // spinner or the tip bar instead.
        if (!destroyed && adapter != null && adapter.getSize() == 0) {
            if (loadingTip.getLoadingTip() != LoadingTip.LoadStatus.loading) {
                loadingTip.setLoadingTip(LoadingTip.LoadStatus.loading);
            }
        }
    }

    @Override
    public void stopLoading() {
        finishLoading();
    }

    /**
     * Four cases by network state and list content: with items, the bar timer is cancelled, the
     * bar closed and the tip put in the recycler view; empty, an error tip shows in the tip bar
     * for 2000 ms; both end in finishLoading.
     */
    @Override
    public void showErrorTip(String msg) {
        // 网络请求异常处理（异常情况统一处理）
        if (NetWorkUtils.hasNetwork(getContext())) {
            // For an empty list, showLoadingOrTipBar with a text takes its tip branch, writing
            // into the bar already opened for the loading dots without opening it again.
            if (adapter != null && adapter.getSize() > 0) {
                //刷新结束
                if (tipLayout != null) {
                    tipLayout.removeCallbacks(hideTipRunnable);
                    AnimUtil.animClose(tipLayout, DisplayUtil.dip2px(32), 0);
                }
                Drawable drawable = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                recyclerView.setTipContent(getResources().getString(R.string.news_load_latest_tips), drawable);
            } else {
                showLoadingOrTipBar(2 * 1000, getResources().getString(R.string.news_load_error_tips), false);
            }
        } else {
            if (adapter != null && adapter.getSize() > 0) {
                //刷新结束
                if (tipLayout != null) {
                    tipLayout.removeCallbacks(hideTipRunnable);
                    AnimUtil.animClose(tipLayout, DisplayUtil.dip2px(32), 0);
                }
                Drawable drawable = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon_error);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                recyclerView.setTipContent(getResources().getString(R.string.net_break), drawable);
            } else {
                showLoadingOrTipBar(2 * 1000, getResources().getString(R.string.net_break), false);
            }
        }
        finishLoading();
    }

    /**
     * A refresh flag of false makes the returned items append, and the footer shows loading until
     * finishLoading hides it.
     */
    @Override
    public void onLoadMore(View loadMoreView) {
        if (!destroyed) {
            adapter.getPageBean().setRefresh(false);
            recyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.LOADING);
            mPresenter.getNewsListDataRequest(newsCategory, false);
        }
    }

    @Override
    public void onRefresh() {
        //下拉刷新时检查百度广告是否超时
        AdTimeUtils.isTimeOutCheckForBaiduAd(true);
        // Triggered by the pull gesture; pullRefresh keeps the tip bar out of the result display,
        // and the bar closes with a 120 ms delay argument.
        pullRefresh = true;
        if (tipLayout != null) {
            AnimUtil.animClose(tipLayout, DisplayUtil.dip2px(32), 120);
        }
        if (!destroyed && recyclerView != null) {
            adapter.getPageBean().setRefresh(true);
            EventTracker.onEvent(getContext(), "hotnews_news_page_refresh_click");
            mPresenter.getNewsListDataRequest(newsCategory, false);
        }
    }

    @Override
    public void onManualRefresh() {
        // 无网络时的提示
        if (!NetWorkUtils.hasNetwork(getContext())) {
            // The network check comes before the destroyed and refreshing guards, so the offline
            // tip shows even while a refresh is running.
            if (adapter != null && adapter.getSize() > 0) {
                Drawable drawable = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon_error);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                recyclerView.setTipContent(getResources().getString(R.string.net_break), drawable);
            } else {
                showTipBar(2 * 1000, getResources().getString(R.string.net_break), false);
            }
            return;
        }

        // Blocks a second manual refresh while one is marked in progress.
        if (destroyed || refreshing) return;
        if (recyclerView == null || adapter == null) return;
        showLoading("");
        // Passing true makes scrollToTop jump straight to position 0.
        scrollToTop(true);
        adapter.getPageBean().setRefresh(true);
        // With items, the bar is closed, the refresh is marked manual and the spinner starts, with
        // its start time kept for stopRefreshDelayed.
        if (adapter.getSize() > 0) {
            if (tipLayout != null) {
                AnimUtil.animClose(tipLayout, DisplayUtil.dip2px(32), 0);
            }
            manualRefresh = true;
            refreshStartTime = System.currentTimeMillis();
            recyclerView.setRefreshing(true);
        } else {
            // With an empty list, dots show in the tip bar and the request goes out directly.
            EventTracker.onEvent(getContext(), "hotnews_news_page_refresh_click");
            // Not a pull: the result replaces the loading dots with its tip.
            pullRefresh = false;
            showLoadingOrTipBar(-1, "", false);
            mPresenter.getNewsListDataRequest(newsCategory, false);
        }
    }


    /**
     * Shared end of every load path, reached through stopLoading and showErrorTip.
     */
    private void finishLoading() {
        refreshing = false;
        if (!destroyed) {
            // Tells other listeners on the bus that loading has ended.
            mRxManager.post("NEWS_STOP_REFRESH", "");
            // A refresh stops the spinner, with a delay for a manual one; a load-more hides the
            // footer.
            if (adapter.getPageBean().isRefresh()) {

                stopRefreshDelayed(manualRefresh);
            } else {
                recyclerView.setLoadMoreStatus(LoadMoreFooterView.Status.GONE);
            }
            // An empty list gets the custom no-data state, which is the only state the loading
            // tip's click handler acts on.
            if (adapter != null && adapter.getSize() > 0) {
                loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
            } else {
                loadingTip.setLoadingTip(LoadingTip.LoadStatus.custom, R.mipmap.news_no_data);
            }
        }
        // Cleared even after destruction, so a later finish never applies the manual delay by
        // mistake.
        manualRefresh = false;
    }

    //显示提示信息
    private void showTipBar(long delay, String tip, boolean isSuccess) {
        // Opens the bar, hides the dots, shows the tip with a success or error icon and schedules
        // its close after delay milliseconds.
        if (tipLayout == null) return;
        // The earlier pending close is cancelled first so it cannot close this tip early.
        tipLayout.removeCallbacks(hideTipRunnable);
        AnimUtil.animOpen(tipLayout, DisplayUtil.dip2px(32), 0);
        loadingView.showDots(false);
        if (isSuccess) {
            Drawable drawable = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            loadingView.onComplete(tip, drawable);
        } else {
            Drawable drawable = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon_error);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            loadingView.onComplete(tip, drawable);
        }
        hideTipRunnable = new Runnable() {
            public void run() {
                if (tipLayout != null)
                    AnimUtil.animClose(tipLayout, DisplayUtil.dip2px(32), 200);
            }
        };
        tipLayout.postDelayed(hideTipRunnable, delay);
    }

    //显示加载动画或提示信息
    private void showLoadingOrTipBar(long delay, String tip, boolean isSuccess) {
        // Delay -1 with an empty tip means loading dots with no close timer; any other call shows
        // the tip in the bar without reopening it and closes the bar after delay.
        if (delay == -1 && TextUtils.isEmpty(tip)) {
            if (tipLayout == null) return;
            tipLayout.removeCallbacks(hideTipRunnable);
            AnimUtil.animOpen(tipLayout, DisplayUtil.dip2px(32), 0);
            loadingView.showDots(true);
            loadingView.startAnimation();
        } else {
            if (isSuccess) {
                Drawable drawable = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                loadingView.onComplete(tip, drawable);
            } else {
                Drawable drawable = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon_error);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                loadingView.onComplete(tip, drawable);
            }
            hideTipRunnable = new Runnable() {
                public void run() {
                    //刷新结束
                    if (tipLayout != null)
                        AnimUtil.animClose(tipLayout, DisplayUtil.dip2px(32), 200);
                }
            };
            tipLayout.postDelayed(hideTipRunnable, delay);
        }
    }

    /**
     * Keeps a manual refresh spinner up for at least minRefreshDuration; a non-manual one stops at
     * once.
     */
    private void stopRefreshDelayed(boolean manual) {
        if (manual) {
            // For example, a result 250 ms after the start keeps the spinner 350 ms more, while
            // one after 700 ms stops it now.
            long reuseTime = System.currentTimeMillis() - refreshStartTime;
            if (reuseTime >= minRefreshDuration) {
                recyclerView.setRefreshing(false);
            } else {
                recyclerView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        recyclerView.setRefreshing(false);
                    }
                }, (minRefreshDuration - reuseTime));
            }
        } else {
            recyclerView.setRefreshing(false);
        }
    }

    @Override
    public void scrollToTop(boolean animation) {
        // Does nothing on an empty list or after destruction.
        if (destroyed || recyclerView == null || adapter == null || adapter.getSize() <= 0) return;
        // true jumps; false smooth-scrolls unless the first completely visible item is at 30 or
        // beyond, e.g. at 45 it jumps, at 10 it smooth-scrolls.
        if (animation) {
            recyclerView.scrollToPosition(0);
        } else {
            int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
            if (firstVisibleItem >= 30) {
                recyclerView.scrollToPosition(0);
            } else {
                recyclerView.smoothScrollToPosition(0);
            }
        }
    }

    /**
     * 上报列表页展示新闻信息 格式：nid,type;nid2,type2;nid3,type3
     */
    private void reportListShow(List<NewsMixedListBean.NewsMixedBean> datas) {
        // Null lists are not reported; an empty list reports a count of 0 with an empty string.
        if (datas == null) return;
        StringBuffer stringBuffer = new StringBuffer();
        int number = 0;
        String firstType = "";
        // Ads are skipped and number counts only news, e.g. news A, an ad, news B gives
        // "A,typeA;B,typeB;" with number 2.
        for (NewsMixedListBean.NewsMixedBean bean : datas) {
            if (!bean.isAdvert()) {
                number++;
                stringBuffer.append(bean.getNid()).append(",").append(bean.getType()).append(";");
                // firstType keeps the type of the first non-ad item only.
                if (TextUtils.isEmpty(firstType)) {
                    firstType = bean.getType();
                }
            }
        }
        // The category is matched case-insensitively; video sends first argument 2, any other
        // category 1.
        if ("video".equals(newsCategory.toLowerCase())) {
            ReportUtils.newsRequestShowClickReport(2, 1, number, stringBuffer.toString(), firstType);
        } else {
            ReportUtils.newsRequestShowClickReport(1, 1, number, stringBuffer.toString(), firstType);
        }
    }
}
