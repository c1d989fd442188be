/*
 * Shows a web page, taken from the intent's webUrl, in a WebView built at start-up. A loading tip,
 * a sliding tip bar and a progress bar follow the WebViewClient callbacks, and a delayed check 7 s
 * after each load warns of a slow network. Flags read from the intent decide whether swipe-back is
 * on, whether back walks web history, and which screen opens on leave. Separately, an ad
 * configuration is fetched or read from preferences and turned into a list of ad sources, which
 * are tried one after another until one returns items for a banner. A title-bar menu offers share,
 * collect, refresh and copy-URL, with labels that depend on the collected state the presenter
 * reports; on leave, collect and history changes can be posted back through mRxManager.
 */
package com.seldeno.next.search.web.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.ad.AdManager;
import com.seldeno.next.ad.baidu.model.BaiduAdModelImpl;
import com.seldeno.next.ad.baidu.presenter.BaiduAdPresenterImpl;
import com.seldeno.next.ad.baidu.view.BaiduAdViewModel;
import com.seldeno.next.ad.config.contract.AdConfigContract;
import com.seldeno.next.ad.config.model.AdConfigModel;
import com.seldeno.next.ad.config.presenter.AdConfigPresenter;
import com.seldeno.next.ad.AdManager2;
import com.seldeno.next.ad.gdt.model.GdtAdModelImpl;
import com.seldeno.next.ad.gdt.presenter.GdtAdPresenterImpl;
import com.seldeno.next.ad.gdt.view.GdtAdViewModel;
import com.seldeno.next.adapter.BannerAdapter;
import com.seldeno.next.adapter.PopupAdapter;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.AdSourceBean;
import com.seldeno.next.bean.DetailPopupBean;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.callback.AdLoadCallback;
import com.seldeno.next.callback.WebViewCallback;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonutils.DisplayUtil;
import com.seldeno.next.common.commonutils.JsonUtils;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.common.commonwidget.NormalTitleBar;
import com.seldeno.next.common.commonwidget.banner.CustomBanner;
import com.seldeno.next.guide.GuideBuilder;
import com.seldeno.next.guide.HighlightItem;
import com.seldeno.next.guide.NewbieGuide;
import com.seldeno.next.search.web.contract.WebSearchContract;
import com.seldeno.next.search.web.model.WebSearchModelImpl;
import com.seldeno.next.search.web.presenter.WebSearchPresenterImpl;
import com.seldeno.next.ui.HomeActivity;
import com.seldeno.next.ui.MainActivity;
import com.seldeno.next.util.ReportUtils;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.util.AnimUtil;
import com.baidu.a.a.e;
import com.qq.e.ads.nativ.NativeADDataRef;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * @desc 搜索网页界面
 */

public class WebSearchActivity extends BaseActivity<WebSearchPresenterImpl, WebSearchModelImpl> implements AdConfigContract.View,WebViewCallback,WebSearchContract.View {

    /**
     * Holds the WebView built in initView. onPageStarted hides it, and onPageFinished shows it
     * again only while the tip is still in the loading state, so after an error it stays hidden
     * behind the error tip.
     */
    private FrameLayout webContainer;
    /**
     * Built in code, not inflated, so onDestroy can detach it from webContainer, destroy it and
     * null it; that null is why most methods check it first.
     */
    private WebView webView;
    /**
     * Shown in onPageStarted, advanced by onProgressChanged, and hidden at 100 percent or in
     * onPageFinished.
     */
    private ProgressBar progressBar;

    /**
     * 加载提示控件
     */
    private LoadingTip loadingTip;

    /**
     * 加载过程提示布局，顶部的
     */
    private LinearLayout searchTipsLayout;

    /**
     * 加载过程提示文字，顶部的
     */
    private TextView tipsText;


    /**
     * The slot the ad banner was added to, picked in showAdBanner and emptied in onDestroy.
     */
    private LinearLayout adContainer;
    /**
     * Presenter for the remote ad configuration, with this activity as its view; results come back
     * through saveAdConfigInfo or getAdConfigFailed.
     */
    private AdConfigPresenter adConfigPresenter;

    /**
     * Candidate ad slots: head for a video opened with from360, top for any other video, and
     * bottom for everything else.
     */
    private LinearLayout adContainerTop;
    private LinearLayout adContainerBottom;
    private LinearLayout adContainerHead;
    /**
     * Built on the first non-empty ad result and then reused; later results only replace the
     * adapter's data.
     */
    private CustomBanner<String> banner;
    private BannerAdapter adapter;
    /**
     * 用于验证Url地址格式的正则表达式，只支持 http或者https格式的
     */
    private Pattern urlPattern = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)+(.*)");
    /** 加载超时时长 */
    private static long loadTimeoutMs = 7000;
    /** 是否是错误的Url地址 */
    private boolean urlError = false;
    /** 是否重新加载标识*/
    private  boolean reloadPending = false;
    /** 当前的Url地址*/
    private String currentUrl = null;

    /**
     * 搜索的关键字
     */
    private  String searchWord = null;

    /**
     * Entry flags read once in doAfterCreate; together they decide swipe-back, whether back walks
     * web history, and which activity opens on leave.
     */
    private boolean fromUM = false;

    private boolean fromSearch = false;
    /** 是否来源于热词模块*/
    private boolean fromHotWords = false;

    /**
     * fromHomeNews sends back navigation to HomeActivity. from360 and isVideo together pick the ad
     * slot, and isVideo alone also picks the video or news ad config tag and the banner display
     * type.
     */
    private boolean fromHomeNews = false;
    private boolean from360 = false;
    private boolean isVideo = false;
    /**
     * Set from the string extra fromUMN when it is exactly "1" or "true"; any other non-empty
     * value, such as "TRUE", sets it to false. Only onBackCallback reads it.
     */
    private boolean fromUmFlag = false;


    /**
     * Placement resolved by loadAdSourceConfig. Its list gives the ad sources in the order they
     * are tried, and its show flags style the banner when the banner is first built.
     */
    private AdConfigBean.AdPlaceInfo adPlaceInfo = null;
    /**
     * Position of the next source to try in adPlaceInfo's list. updateAdInfo resets it to 0 when
     * the page moves to a different URL.
     */
    private int adSourceIndex = 0;

    private NormalTitleBar titleBar;

    /**
     * Built lazily by showMorePopup and reused. It is set to null after a collect toggle so the
     * next open rebuilds it with the other label set.
     */
    private PopupWindow morePopup;

    /**
     * Menu entries for morePopup, each tagged with one of the menu index constants by matching its
     * text. They are cleared along with morePopup after a collect toggle.
     */
    private List<DetailPopupBean> popupItems;

    /**
     * Last URL seen by shouldOverrideUrlLoading or onPageFinished. It starts empty, so the first
     * navigation never counts as a move to another URL.
     */
    private String lastRequestUrl = "";

    /**
     * Pending close of the tip bar, posted by showLoadTip. It is removed before a new tip opens,
     * on refresh and in onDestroy, so an older timer cannot close a newer tip early.
     */
    private Runnable hideTipRunnable = null;

    /** 分享内容描述 */
    private String shareDescription;
    /** 分享图标链接 */
    private String shareIconUrl;

    private List<String> historyUrls = new ArrayList<>();

    /** 是否被收藏标识*/
    private boolean collected = false;


    /**
     * 分享操作控制器
     */
    private ShareAction shareAction;
    /**
     * 分享监听器
     */

    private UMShareListener shareListener;

    /** 更多菜单条目的索引值 */
    private final int menuShareIndex = 1;
    /**
     * These are compile-time constants, so they can serve as case labels in onPopupItemClick.
     * showMorePopup assigns them to items by comparing label text.
     */
    private final int menuCollectIndex = 2;
    private final int menuRefreshIndex = 3;
    private final int menuCopyIndex = 4;

    /**
     * Item passed in under to_detail_news_bean. When present, the page is recorded in history, its
     * collected state is queried, the first-run guide may show, and the menu uses a different
     * family of string arrays.
     */
    private NewsMixedListBean.NewsMixedBean newsBean;

    /** 是否需要收藏记录和历史记录传递到详情中，如果此参数为true 这里的改变，需要回传给他们 */
    private   boolean   collectHistoryToDetail = false;

    /** 显示用户引导页的标识*/
    private  boolean guideShowing = false;

    /** 百度和广点通每页可展示的数据集合*/
    private List<Object> adData = new ArrayList<>();

    public WebSearchActivity() {

    }


    /**
     * The WebView's onResume is reached by reflection. Any exception, including a missing method,
     * is only printed, so the activity keeps running.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            if (webView != null) {
                webView.getClass().getMethod("onResume").invoke(webView, (Object[]) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Same reflective call as onResume, for onPause, with exceptions likewise only printed.
     */
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (webView != null) {
                webView.getClass().getMethod("onPause").invoke(webView, (Object[]) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Tears down the WebView first. It is detached from its parent, loading stops, both clients
     * are dropped, JavaScript is turned off, and history and cache are cleared before destroy; any
     * Throwable from destroy is only logged.
     */
    @Override
    public void onDestroy() {
        if(null !=  webView) {
            if(null != webContainer){
                webContainer.removeView(webView);
            }
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);

            try {
                webView.destroy();
            } catch (Throwable throwable) {
                LogUtils.loge(throwable.getMessage());
            }
        }

        // Closes the tip bar at once (0 ms animation) and drops its pending hide, so that runnable
        // never fires after teardown.
        if (searchTipsLayout != null) {
            AnimUtil.animClose(searchTipsLayout, DisplayUtil.dip2px(32), 0);
            searchTipsLayout.removeCallbacks(hideTipRunnable);
        }
        if(null != adContainer){
            adContainer.removeAllViews();
        }

        if(adConfigPresenter != null) {
            adConfigPresenter.onDestroy();
            adConfigPresenter = null;
        }

        // Nulling these makes the null checks in the callbacks and helpers treat the WebView as
        // gone.
        webView = null;
        webContainer = null;

        if(null != historyUrls){
            historyUrls.clear();
        }
        super.onDestroy();
    }


    /**
     * Guards one-time work in onPageFinished. The guide, the open-count event, the show report and
     * the ad pager binding happen for the first finished page only, not for later navigations or
     * reloads.
     */
    private boolean pageLoadedOnce = false;


    /**
     * 设置视图运行的一些基本变量
     */
    @Override
    public void doAfterCreate(){
        // Copies every entry option from the intent into fields before the view is set up. Missing
        // booleans default to false and missing strings stay null.
        super.doAfterCreate();
        fromHomeNews =   getIntent().getBooleanExtra("FromHomeNews", false);
        fromSearch = getIntent().getBooleanExtra("FromSearch",false);
        fromHotWords = getIntent().getBooleanExtra("FromHotWords",false);
        fromUM = getIntent().getBooleanExtra("fromUM",false);
        from360 = getIntent().getBooleanExtra("from360", false);
        isVideo = getIntent().getBooleanExtra("isVideo", false);
        collectHistoryToDetail = getIntent().getBooleanExtra("collect_history_to_detail",false);
        searchWord = getIntent().getStringExtra("searchWord");
        currentUrl = getIntent().getStringExtra("webUrl");
        shareDescription = getIntent().getStringExtra("to_detail_description");
        shareIconUrl = getIntent().getStringExtra("to_detail_icon_url");
        String fromUMN = getIntent().getStringExtra("fromUMN");

        // fromUmFlag is only touched when fromUMN is non-empty; with no extra it keeps its initial
        // false.
        if(!TextUtils.isEmpty(fromUMN)){
            if(fromUMN.equals("1") || fromUMN.equals("true")){
                fromUmFlag = true;
            }else {
                fromUmFlag = false;
            }
        }
        // Swipe-back is disabled for search or fromUM entries, and for hot words only when a
        // search word came along. For example, fromHotWords true with searchWord null leaves
        // swipe-back on.
        if(fromSearch || fromUM ||  (fromHotWords && !TextUtils.isEmpty(searchWord))){
            setSwipeBackEnable(false);
        }
    }

    /**
     * Switching the bars to transparent is a side effect done here, before the layout id is
     * returned.
     */
    @Override
    public int getLayoutId() {

        setTransparentStateBars();
        return R.layout.activity_search_web;
    }

    @Override
    public void initPresenter() {
        this.mPresenter.setVM(this,mModel);

        // A second presenter, just for the ad configuration, uses this activity as its view
        // through AdConfigContract.View.
        adConfigPresenter = new AdConfigPresenter();
        adConfigPresenter.setVM(this,new AdConfigModel());
        adConfigPresenter.mContext = this;
        // flagNoAd true skips ads entirely: no config request is made and the cached config is not
        // read either.
        boolean flagNoAd = getIntent().getBooleanExtra("flagNoAd", false);
        if(!flagNoAd){
            // When AdManager allows a request at the current time, a fresh config is fetched.
            // Otherwise the cached JSON under hot_news_ad_config_key is used if it is non-empty,
            // and with an empty cache no ads load.
            if(AdManager.getInstance().allowToRequest(System.currentTimeMillis())){

                LogUtils.logi("准许请求广告配置");
                adConfigPresenter.requestForAdConfigInfo(null,false);
            }else {
                String adConfigInfo = PrefsUtil.getInstance().getString("hot_news_ad_config_key","");
                if(!TextUtils.isEmpty(adConfigInfo)){
                    loadAdSourceConfig();
                }
            }
        }
    }

    @Override
    public void initView() {
        // A passed-in news item is written to history as soon as the page opens, before any
        // content loads.
        newsBean = (NewsMixedListBean.NewsMixedBean) getIntent().getSerializableExtra("to_detail_news_bean");
        if(null != newsBean){
            this.mPresenter.requestInsertHistoryNewsData(newsBean);
        }
        webContainer = (FrameLayout) findViewById(R.id.webview_container);
        progressBar = (ProgressBar) findViewById(R.id.webview_progress);
        loadingTip = (LoadingTip) findViewById(R.id.loadedTip);
        searchTipsLayout = (LinearLayout) findViewById(R.id.search_tips_layout);
        tipsText = (TextView) findViewById(R.id.tips_tv_search);
        adContainerTop = (LinearLayout) findViewById(R.id.ad_container_top);
        adContainerBottom= (LinearLayout) findViewById(R.id.ad_container_bottom);
        adContainerHead = (LinearLayout) findViewById(R.id.ad_container_head);

        titleBar = (NormalTitleBar) findViewById(R.id.ntb_news_detail);
        titleBar.setVisibility(View.VISIBLE);
        titleBar.backClickFinish(this);
        titleBar.setRightImagVisibility(false);
        titleBar.setRightSecondImagVisibility(false);
        titleBar.setRightSecondImagSrc(R.mipmap.detail_more);

        titleBar.setOnRightSecondImagListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showMorePopup(view);
            }
        });

        titleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The clients and settings are attached before searchUrl starts the first load, so the
        // first page's callbacks already reach the listeners. Sharing is set up afterwards.
        webView = new WebView(this,null);
        webContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        initWebView();
        initWebSettings();
        bindListeners();
        searchUrl(currentUrl);
        initShare();

        // The answer arrives later in returnIsNewsDataCollected. It decides which label set the
        // menu gets when it is first built.
        if(null != newsBean){
            this.mPresenter.requestNewsDataIsCollected(newsBean.getNid());
        }
    }

    public  void initWebView(){

        // A fully transparent background.
        webView.setBackgroundColor(Color.parseColor("#00000000"));

        webView.setWebChromeClient(new WebChromeClient(){

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // At 100 the bar is hidden instead of being drawn full.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                } else {
                    progressBar.setProgress(newProgress);
                }

                super.onProgressChanged(view, newProgress);
            }

            // Each time the app cache fills, the quota is raised to twice the space requested; for
            // example, a need of 3 MB grants 6 MB.
            @Override
            public void onReachedMaxAppCacheSize(long spaceNeeded, long quota, WebStorage.QuotaUpdater quotaUpdater) {
                quotaUpdater.updateQuota(spaceNeeded * 2);
            }
        });

        webView.setWebViewClient(new WebViewClient(){
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.loge("reload shouldOverrideUrlLoading url:" + url);
                LogUtils.loge("reload shouldOverrideUrlLoading lastRequestUrl:" + lastRequestUrl);
                // A move to a URL different from the last one counts an event and restarts the ad
                // source walk from the first source. The first navigation, while lastRequestUrl is
                // still empty, does neither.
                if(!TextUtils.isEmpty(lastRequestUrl) &&  !lastRequestUrl.equals(url)){
                     EventTracker.onEvent(mContext,"hotnews_news_detail_to_other_url");
                     updateAdInfo();
                }
                lastRequestUrl = url;
                currentUrl  = url;

                // With an empty URL or any hit test result, the default handling is returned. Only
                // when there is no hit test result does this code load the URL itself and consume
                // the event.
                WebView.HitTestResult result = view.getHitTestResult();

                if (TextUtils.isEmpty(url) || result != null) {
                    return super.shouldOverrideUrlLoading(view, url);
                } else {
                    // 当点击到相应的链接时
                    view.loadUrl(url);

                    // 返回true，自己加载要加载的URL
                    return true;
                }
            }

            @Override
            public void doUpdateVisitedHistory(WebView view, String url, boolean isReload) {
                super.doUpdateVisitedHistory(view, url, isReload);
                LogUtils.logi("================doUpdateVisitedHistory=================");
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                LogUtils.logi("===============网页数据加载完了！==============");
                // The finished URL becomes the reference for the next shouldOverrideUrlLoading
                // comparison.
                lastRequestUrl = url;

                LogUtils.loge("reload onPageFinished lastRequestUrl:" + lastRequestUrl);
                // Re-enables automatic image loading if initWebSettings turned it off, which it
                // does below KitKat.
                if (!view.getSettings().getLoadsImagesAutomatically()) {
                    view.getSettings().setLoadsImagesAutomatically(true);
                }
                progressBar.setVisibility(View.GONE);
                // A failed load keeps the error tip onReceivedError put up before this callback.
                if (loadingTip.getLoadingTip() == LoadingTip.LoadStatus.loading) {
                    webContainer.setVisibility(View.VISIBLE);
                    loadingTip.setVisibility(View.GONE);
                    loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
                }
                // The more button stays hidden from initView until a page has finished loading.
                titleBar.setRightSecondImagVisibility(true);

                LogUtils.loge("onPageFinished--111");
                // showDetailGuide runs only when a news item was passed in. bindAdPager only works
                // if ad items already arrived by this moment.
                if(!pageLoadedOnce){
                    LogUtils.loge("onPageFinished--222");
                    pageLoadedOnce = true;
                    //设置标识，显示操作提示
                    if(null != newsBean){
                        showDetailGuide();
                    }
                    EventTracker.onEvent(mContext, "hotnews_news_open_count");
                    reportNewsShowClick();
                    bindAdPager();
                }

                super.onPageFinished(view, url);
            }

            // Every load start hides the page behind the loading tip and scrolls the container to
            // the top. onPageFinished or onReceivedError then decides what replaces the tip.
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                progressBar.setVisibility(View.VISIBLE);
                webContainer.setVisibility(View.GONE);
                loadingTip.setVisibility(View.VISIBLE);
                loadingTip.setLoadingTip(LoadingTip.LoadStatus.loading);
                webContainer.scrollTo(0, 0);
                super.onPageStarted(view, url, favicon);
            }


            // Any certificate error cancels the load instead of proceeding.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler sslErrorHandler, SslError sslError) {
                sslErrorHandler.cancel();
            }

            // Chooses between the network-error and server-error tip by checking connectivity at
            // the moment of failure. Retrying is then handled by the tip's reload listener in
            // bindListeners.
            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {

                webContainer.setVisibility(View.GONE);
                if (!NetWorkUtils.hasNetwork(WebSearchActivity.this)) {
                    loadingTip.setLoadingTip(LoadingTip.LoadStatus.netError,getString(R.string.connect_error));
                } else {
                    loadingTip.setLoadingTip(LoadingTip.LoadStatus.sereverError,getString(R.string.web_load_error));
                }

                super.onReceivedError(webView, errorCode, description, failingUrl);
            }
        });
        // Downloads are handed to DownloadListener. When one starts, RX_BUS_DOWNLOAD_ADD_BADGE is
        // posted through mRxManager.
        webView.setDownloadListener(new DownloadListener(mContext, new DownloadListener.OnDownloadStartListener() {
            @Override
            public void onStart() {
                mRxManager.post("RX_BUS_DOWNLOAD_ADD_BADGE","");
            }
        }));
    }


    public void initWebSettings() {
        // The database and app cache both live in the app's cache directory.
        String cacheDir = ContextUtils.getContext().getCacheDir().getAbsolutePath();

        WebSettings settings = webView.getSettings();

        // Automatic image loading is on from KitKat up. Below that it starts off and
        // onPageFinished turns it back on.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setLoadsImagesAutomatically(true);
        } else {
            settings.setLoadsImagesAutomatically(false);
        }
        settings.setJavaScriptEnabled(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setDomStorageEnabled(true);
        // The app cache is capped at 10 MB, that is 1024 * 1024 * 10 = 10485760 bytes.
        settings.setAppCacheMaxSize(1024 * 1024 * 10);
        settings.setDatabasePath(cacheDir);
        settings.setAppCachePath(cacheDir);

        // 设置加载的页面自适应手机屏幕
        settings.setLoadWithOverviewMode(true);
        settings.setPluginState(WebSettings.PluginState.ON);
        // The cache mode is fixed once, from connectivity at set-up. With a network, pages load
        // normally; without one, cached copies are used where present, falling back to the
        // network.
        if (NetWorkUtils.hasNetwork(this)) {
            settings.setCacheMode(WebSettings.LOAD_DEFAULT);
        } else {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    /**
     * A null or empty list is ignored, so a source that returns nothing leaves any earlier banner
     * in place.
     */
    private <T> void showAdBanner(List<T> data) {
        if(null != data && data.size() > 0) {
            // adData keeps the latest items so that bindAdPager can map a selected banner position
            // back to its item.
            adData.clear();
            adData.addAll(data);
            adContainer = null;
            // First result: a container is picked from the flags. For example, isVideo true with
            // from360 false gives adContainerTop, and isVideo false gives adContainerBottom. The
            // banner is added to that container and the container is made visible.
            if (banner == null) {
                banner = new CustomBanner<>(this);
                banner.setIndicatorStyle(CustomBanner.IndicatorStyle.NONE);
                boolean showFlag = true;
                boolean showFlagBg = true;
                if (isVideo && from360) {
                    adContainer = adContainerHead;
                } else if (isVideo) {
                    adContainer = adContainerTop;
                } else {
                    adContainer = adContainerBottom;
                }

                // A value of 1 turns each flag on. Without place info both flags stay on.
                if (adPlaceInfo != null) {
                    showFlag = adPlaceInfo.getShowFlag() == 1;
                    showFlagBg = adPlaceInfo.getShowFlagBg() == 1;
                }

                adContainer.addView(banner, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                adContainer.setVisibility(View.VISIBLE);

                if(null != adapter){
                    adapter.setLatelyData(data);
                    adapter.initBanner();
                }else {
                    adapter = new BannerAdapter<>(this,banner,adContainer,data);
                    adapter.setAdFlagEnable(showFlag).setAdFlagBgEnable(showFlagBg).setDisplayType(isVideo).initBanner();
                }
            } else {
                // Later results reuse the existing banner; with an adapter present, only its data
                // is replaced and the banner is initialised again.
                if(null != adapter){
                    adapter.setLatelyData(data);
                    adapter.initBanner();
                }else{
                    adapter = new BannerAdapter<>(this,banner,adContainer,data);
                    adapter.setAdFlagEnable(true).setAdFlagBgEnable(true).setDisplayType(isVideo).initBanner();
                }
            }
        }
    }

    private void bindListeners() {

        // Back handling attached to the WebView itself. It follows onBackCallback's rules but
        // without the MainActivity case or the RxManager posts.
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                boolean result = true;
                // Only a back key-down is consumed. Other keys and every key-up return false, so
                // the WebView handles them.
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_BACK:
                            if (( fromSearch ||  fromHotWords) && webView.canGoBack()) {
                                webView.goBack();
                            } else {
                                if (fromHomeNews || fromSearch || fromUM) {
                                    startActivity(HomeActivity.class);
                                }
                                finish();
                            }
                            break;
                        default:
                            result = false;
                    }
                } else {
                    result = false;
                }
                return result;
            }
        });

        // With a network, a bad URL only shows a toast, a load that never started for lack of
        // network goes through searchUrl again, and otherwise the current page reloads. Without a
        // network, a 2 s error tip appears.
        loadingTip.setOnReloadListener(new LoadingTip.onReloadListener() {
            @Override
            public void reload() {
                if (NetWorkUtils.hasNetwork(WebSearchActivity.this)) {
                    if(urlError){
                        ToastUitl.showShort(R.string.url_error);
                    } else if(reloadPending) {
                        reloadPending = false;
                        searchUrl(currentUrl);
                        loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
                    }else {
                        loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
                        webContainer.setVisibility(View.VISIBLE);
                        reloadWeb();
                    }
                } else {
                    showLoadTip(2000,getResources().getString(R.string.net_break),false);
                }
            }
        });
    }

    /**
     * Resets both flags, then does one of three things. Offline, it marks reloadPending so a later
     * retry calls searchUrl again. With a URL that fails the pattern, it sets urlError. Otherwise
     * it loads the URL and arms the timeout check.
     */
    public void searchUrl(String url){
        urlError = false;
        reloadPending = false;
        progressBar.setVisibility(View.GONE);
        // Offline is checked before the URL, so a malformed URL opened without a network shows the
        // network error and sets reloadPending rather than urlError.
        if (!NetWorkUtils.hasNetwork(this)) {
            reloadPending = true;
            webContainer.setVisibility(View.GONE);
            loadingTip.setLoadingTip(LoadingTip.LoadStatus.netError,getString(R.string.connect_error));
        } else {
            if(null != webView){
                LogUtils.logi("===============本次访问的地址是=============="+url);
                // An empty URL, or a WebView that is already gone, leaves the screen unchanged
                // after the reset.
                if(!TextUtils.isEmpty(url)){
                    if(isValidUrl(url)){
                        loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
                        webView.loadUrl(url);
                        // Message 11 is examined by timeoutHandler after loadTimeoutMs, which is
                        // 7000 ms.
                        timeoutHandler.sendEmptyMessageDelayed(11,loadTimeoutMs);
                    }else {
                        LogUtils.logi("=========Url 地址不合格============");
                        urlError = true;
                        webContainer.setVisibility(View.GONE);
                        loadingTip.setLoadingTip(LoadingTip.LoadStatus.urlError);
                    }
                }
            }
        }
    }

    /**
     * 网页返回上一页操作
     * @return 标识是否能够返回上一页
     */
    @Override
    public boolean goBack() {
        // Used by onBackCallback. It returns false when there is no WebView or no history, which
        // lets the caller leave the page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * 网页访问下一页操作
     * @return 标识是否能够访问下一页
     */
    @Override
    public boolean goForward() {
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
            return true;
        }
        return false;
    }

    @Override
    public boolean reloadWeb() {
        if (webView != null) {
            webView.reload();
            return true;
        }
        return false;
    }

    @Override
    public void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }



    /**
     * Back does nothing while the newbie guide is on screen; the guide's listener sets and clears
     * guideShowing.
     */
    @Override
    public void onBackPressed() {
        if(!guideShowing){
            onBackCallback();
        }
    }

    /**
     * Web history is walked only for search or hot-word entries. Otherwise, or when history is
     * empty, the activity leaves.
     */
    public boolean onBackCallback(){
        if (!(fromSearch ||  fromHotWords) || !goBack()) {
            // HomeActivity opens for home-news or search entries, and MainActivity for fromUM or
            // fromUmFlag. Any other entry, such as hot words alone, just finishes.
            if (fromHomeNews || fromSearch) {
                startActivity(HomeActivity.class);
            }else if (fromUM || fromUmFlag) {
                startActivity(MainActivity.class);
            }
            if (fromHomeNews || fromUM) {
                EventTracker.onEvent(this, "hotnews_news_detail_back_click");
            }

            // When the caller asked for it, the history list is always told to refresh, and the
            // collected list only if a collect toggle happened on this page.
            if(collectHistoryToDetail){
                if(collectChanged) {
                    mRxManager.post("rxmanager_refresh_collect_news", "");
                }
                mRxManager.post("rxmanager_refresh_history_news", "");
            }
            finish();
        }
        // Always returns true, whether it stepped back in web history or finished.
        return true;
    }

    /**
     * Follows the same three cases as the tip's reload listener. It also closes the tip bar,
     * counts the click, and re-arms the 7 s timeout check when it reloads the current page.
     */
    public void onRefreshCallback(){
        if (searchTipsLayout != null) {
            AnimUtil.animClose(searchTipsLayout, DisplayUtil.dip2px(32), 120);
            searchTipsLayout.removeCallbacks(hideTipRunnable);
        }
        EventTracker.onEvent(this, "hotnews_news_detail_refresh_click");
        if (NetWorkUtils.hasNetwork(WebSearchActivity.this)) {
            if (urlError) {
                ToastUitl.showShort(R.string.url_error);
            } else if (reloadPending) {
                reloadPending = false;
                searchUrl(currentUrl);
                loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
            } else {
                loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
                webContainer.setVisibility(View.VISIBLE);
                timeoutHandler.sendEmptyMessageDelayed(11,loadTimeoutMs);
                reloadWeb();
            }
        } else {
            showLoadTip(2000,getResources().getString(R.string.net_break),false);
        }
    }

    /**
     * The share board opens only with a network and a known URL, taken from currentUrl or the
     * WebView. The board's click callback in initShare performs the actual share.
     */
    public void onShareCallback(){
        EventTracker.onEvent(mContext, "hotnews_news_detail_share_button_click");
        if(!NetWorkUtils.hasNetwork(mContext)){
            ToastUitl.showShort("暂无网络,请打开网络后重试");
        }else if(TextUtils.isEmpty(currentUrl) && (webView == null || TextUtils.isEmpty( webView.getUrl()))){
            ToastUitl.showShort("无法获取分享链接");
        } else {
            ShareBoardConfig config = new ShareBoardConfig();
            config.setShareboardPostion(ShareBoardConfig.SHAREBOARD_POSITION_BOTTOM);
            config.setIndicatorVisibility(false);
            config.setTitleVisibility(false);
            config.setCancelButtonVisibility(true);
            config.setMenuItemBackgroundShape(ShareBoardConfig.BG_SHAPE_CIRCULAR);
            shareAction.open(config);
        }
    }


    /**
     * 判断当前url格式是否正确
     * @param url
     * @return 符合要求返回true,否则返回false
     */
    private boolean isValidUrl(String url) {
        Matcher matcher = urlPattern.matcher(url);
        return matcher.matches();
    }

    /**
     * The JSON form of the config is compared with the cached copy.
     */
    @Override
    public void saveAdConfigInfo(List<AdConfigBean> adConfigBean) {

        String adConfigJson = JsonUtils.toJson(adConfigBean);
        String spAdConfigInfo = PrefsUtil.getInstance().getString("hot_news_ad_config_key","");
        // The cache is rewritten and AdManager2 notified only when the JSON changed.
        // loadAdSourceConfig runs either way.
        if(!spAdConfigInfo .equals(adConfigJson)){
            PrefsUtil.getInstance().putString("hot_news_ad_config_key",adConfigJson);
            AdManager2.getInstance().notifyAdConfigChanged(adConfigBean);
        }
        loadAdSourceConfig();
    }

    /**
     * On failure, the cached config is used if one exists; with an empty cache no ads are
     * requested.
     */
    @Override
    public void getAdConfigFailed(boolean isRefresh) {
        LogUtils.logw("请求广告配置失败了！");

        String adConfigInfo = PrefsUtil.getInstance().getString("hot_news_ad_config_key","");
        if(!TextUtils.isEmpty(adConfigInfo)){
            loadAdSourceConfig();
        }
    }

    /**
     * Looks up the video or news config plus the default one, and lets AdManager derive
     * adPlaceInfo from the two. The source walk starts only when that gives a list.
     */
    private void loadAdSourceConfig(){
        String TAG = isVideo ? "video_ad_config" : "news_ad_config";
        AdConfigBean adConfigBean = AdManager2.getInstance().getAdConfig(TAG);
        AdConfigBean defConfigBean = AdManager2.getInstance().getAdConfig("default");
        adPlaceInfo = AdManager.getInstance().getAdSourceConfigForIndependent(adConfigBean, defConfigBean);
        if(null != adPlaceInfo && null != adPlaceInfo.getList()) {
            getNextAdSourceData();
        }
    }

    public void getNextAdSourceData() {
        // 没有广告配置时不请求
        if (adPlaceInfo == null || adPlaceInfo.getList() == null) {
            return;
        }
        // Each call handles one entry, and a failure callback calls back in, so sources are tried
        // one at a time until one succeeds or the list ends. For example, with [type 2, type 1], a
        // failed type-2 request leads to the type-1 request; if that also fails, the index 2
        // equals the size and the walk stops.
        if (adSourceIndex < adPlaceInfo.getList().size()) {
            AdSourceBean adSource = adPlaceInfo.getList().get(adSourceIndex);
            // The index advances before the request, so a failure callback that re-enters this
            // method tries the next source. An entry that is null, or whose type is neither 1 nor
            // 2, is passed over for the next one.
            adSourceIndex++;
            if(null != adSource){
                // Type 2: a new presenter is built for each request. Success shows the banner and
                // logs one count event per item; failure moves on to the next source.
                if (adSource.getType() == 2) {// 百度
                    BaiduAdPresenterImpl baiduAdPresenter = new BaiduAdPresenterImpl();
                    baiduAdPresenter.setVM(new BaiduAdViewModel(), new BaiduAdModelImpl());
                    baiduAdPresenter.mContext = this;

                    baiduAdPresenter.setOnAdResponseCallback(new AdLoadCallback<e>() {
                        @Override
                        public void OnAdFailed() {
                            EventTracker.onEvent(ContextUtils.getContext(), "hotnews_ad_baidu_detail_request_fail");
                            getNextAdSourceData();
                        }

                        @Override
                        public void OnAdSuccess(List<e> dataList) {
                            showAdBanner(dataList);
                            EventTracker.onEvent(ContextUtils.getContext(), "hotnews_ad_baidu_detail_request_success");
                            for (int i = 0; i < dataList.size(); i++) {
                                EventTracker.onEvent(ContextUtils.getContext(), "hotnews_ad_baidu_detail_request_number");
                            }
                        }
                    });
                    EventTracker.onEvent(ContextUtils.getContext(), "hotnews_ad_baidu_detail_request");
                    baiduAdPresenter.restoreAdInfo(adSource);
                } else if (adSource.getType() == 1) { // 广点通
                    GdtAdPresenterImpl gdtAdPresenter = new GdtAdPresenterImpl();
                    gdtAdPresenter.setVM(new GdtAdViewModel(), new GdtAdModelImpl());
                    gdtAdPresenter.mContext = this;
                    gdtAdPresenter.setOnAdResponseCallback(new AdLoadCallback<NativeADDataRef>() {
                        @Override
                        public void OnAdFailed() {
                            EventTracker.onEvent(ContextUtils.getContext(), "hotnews_ad_gdt_detail_request_fail");
                            getNextAdSourceData();
                        }

                        @Override
                        public void OnAdSuccess(List<NativeADDataRef> dataList) {
                            showAdBanner(dataList);
                            EventTracker.onEvent(ContextUtils.getContext(), "hotnews_ad_gdt_detail_request_success");
                            for (int i = 0; i < dataList.size(); i++) {
                                EventTracker.onEvent(ContextUtils.getContext(), "hotnews_ad_gdt_detail_request_number");
                            }
                        }
                    });

                    EventTracker.onEvent(ContextUtils.getContext(), "hotnews_ad_gdt_detail_request");
                    gdtAdPresenter.restoreAdInfo(adSource);
                } else {
                    // Unknown types are skipped by recursing at once.
                    getNextAdSourceData();
                }
            } else {
                getNextAdSourceData();
            }
        }
    }

    /**
     * 显示加载信息
     * @param duration 显示时长
     * @param text    显示的提示信息
     * @param hasMore 为true时显示完成图标，否则显示错误图标
     */
    private void showLoadTip(long duration,String text,boolean hasMore){
        // Any pending close is cancelled so the new tip keeps its full duration; then the bar
        // slides open to 32 dp over 200 ms.
        if(searchTipsLayout != null) {
            searchTipsLayout.removeCallbacks(hideTipRunnable);
            AnimUtil.animOpen(searchTipsLayout, DisplayUtil.dip2px(32), 200);
        }
        // hasMore picks the finish icon, and false picks the error icon. Bounds are set from the
        // drawable's minimum size because setCompoundDrawables does not size the drawable itself.
        if (hasMore) {
            Drawable dr = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon);
            dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
            tipsText.setCompoundDrawables(dr, null, null, null);
        } else {
            Drawable dr = getResources().getDrawable(R.mipmap.refresh_news_finish_tip_icon_error);
            dr.setBounds(0, 0, dr.getMinimumWidth(), dr.getMinimumHeight());
            tipsText.setCompoundDrawables(dr, null, null, null);
        }
        tipsText.setText(text);

        // A fresh runnable is stored in the field so that later calls, refresh and onDestroy can
        // remove exactly this one.
        hideTipRunnable =  new Runnable() {
            @Override
            public void run() {
                if(searchTipsLayout != null) {
                    AnimUtil.animClose(searchTipsLayout, DisplayUtil.dip2px(32), 200);
                }
            }
        };
        searchTipsLayout.postDelayed(hideTipRunnable, duration);
    }

    /**
     * Restarts the ad walk from the first source. It is called when the page moves to another URL,
     * so the new page can get fresh ads.
     */
    public void updateAdInfo(){
        adSourceIndex = 0;
        getNextAdSourceData();
    }


    /**
     * Handles message 11, sent after each load from searchUrl and each refresh. Messages are not
     * removed before re-sending, so several pending checks can each fire.
     */
    Handler timeoutHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what){
                case 11:
                    if(null != webView){
                        // The tip shows only if progress is 60 or less after the delay and a
                        // network exists. For example, progress 45 shows the 3 s poor-network tip,
                        // while 80, or no network, shows nothing.
                        if(webView.getProgress() <= 60){
                            if(NetWorkUtils.hasNetwork(WebSearchActivity.this)){
                                showLoadTip(3000,getResources().getString(R.string.net_not_well),false);
                            }
                        }
                    }
                    break;
            }
        }
    };


    /**
     * Builds the share board with four platforms. Picking one reports the click and shares a web
     * link built from the page's URL and title, with a default description and thumbnail.
     */
    private void initShare() {
        shareListener = new ShareListener(this);
        shareAction = new ShareAction(this)
                .setDisplayList(SHARE_MEDIA.WEIXIN_CIRCLE, SHARE_MEDIA.WEIXIN, SHARE_MEDIA.QQ, SHARE_MEDIA.QZONE)
                .setShareboardclickCallback(new ShareBoardlistener() {
                    @Override
                    public void onclick(SnsPlatform snsPlatform, SHARE_MEDIA share_media) {
                        reportShareClick(share_media);

                        //使用手动传入或者webivew中获取的当前地址
                        String shareUrl = currentUrl;
                        // The WebView's own URL takes precedence over currentUrl whenever the
                        // WebView exists, so links followed inside the page are shared as they
                        // are.
                        if(null != webView){
                            shareUrl = webView.getUrl();
                        }
                        UMWeb web = new UMWeb(shareUrl);
                        web.setTitle(webView.getTitle());//标题
                        // A fixed description is used when the intent gave none, and the app's
                        // share icon when no icon URL came in.
                        web.setDescription(TextUtils.isEmpty(shareDescription)?"来自今日热点分享":shareDescription);//描述
                        if(!TextUtils.isEmpty(shareIconUrl)){
                            web.setThumb(new UMImage(WebSearchActivity.this, shareIconUrl));  //缩略图
                        }else {
                            web.setThumb(new UMImage(WebSearchActivity.this, R.mipmap.share_icon));
                        }
                        new ShareAction(WebSearchActivity.this).withMedia(web)
                                .setPlatform(share_media)
                                .setCallback(shareListener)
                                .share();
                    }
                });
    }

    /**
     * Turns share outcomes into toasts, and holds the activity only through a weak reference.
     */
    private class ShareListener implements UMShareListener {

        private WeakReference<WebSearchActivity> activityRef;

        private ShareListener(WebSearchActivity context){
            this.activityRef = new WeakReference<>(context);
        }
        @Override
        public void onStart(SHARE_MEDIA share_media) {

        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {
            ToastUitl.showShort(R.string.share_success);
        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            LogUtils.loge("Throwable t:"+ throwable.getMessage());
            // A message containing "错误码：2008" gets its own toast for WEIXIN or WEIXIN_CIRCLE, and
            // another for QQ or QZONE. Any other platform with that code gets no toast, and every
            // other error shows the generic failure toast.
            if(!TextUtils.isEmpty(throwable.getMessage()) && throwable.getMessage().contains("错误码：2008")){
                if(share_media.name().equals("WEIXIN" ) || share_media.name().equals("WEIXIN_CIRCLE")){
                    ToastUitl.showShort(R.string.weixin_noinstall_request_install);
                }else if(share_media.name().equals("QQ") || share_media.name().equals("QZONE")){
                    ToastUitl.showShort(R.string.qq_noinstall_request_install);
                }
            }else {
                ToastUitl.showShort(R.string.share_fail);
            }
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {
            ToastUitl.showShort(R.string.share_cancel);
        }
    }


    /**
     * One event per platform; other platforms send nothing.
     */
    private void reportShareClick(SHARE_MEDIA share_media) {
        if (share_media.equals(SHARE_MEDIA.WEIXIN)) {
            EventTracker.onEvent(mContext, "hotnews_share_weixin_click");
        } else if (share_media.equals(SHARE_MEDIA.WEIXIN_CIRCLE)) {
            EventTracker.onEvent(mContext, "hotnews_share_weixin_circle_click");
        } else if (share_media.equals(SHARE_MEDIA.QQ)) {
            EventTracker.onEvent(mContext, "hotnews_share_qq_click");
        } else if (share_media.equals(SHARE_MEDIA.QZONE)) {
            EventTracker.onEvent(mContext, "hotnews_share_qzone_click");
        }
    }

    /**
     * Builds the popup once and reuses it. The label array comes from three inputs: collected,
     * whether newsBean exists, and the sp_umshare_switch_tag preference, giving eight possible
     * arrays.
     */
    private void showMorePopup(final View anchor){
        if (morePopup == null) {
            morePopup = new PopupWindow();
            View view = LayoutInflater.from(this).inflate(R.layout.detail_popu_view, null);
            morePopup.setWidth(DisplayUtil.dip2px(120));
            morePopup.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            morePopup.setFocusable(true);
            morePopup.setOutsideTouchable(true);
            morePopup.setBackgroundDrawable(new BitmapDrawable());
            morePopup.setContentView(view);
            ListView lv = (ListView) view.findViewById(R.id.lv_game_pop);
            // Items are rebuilt only while the list is empty, which is true on the first open and
            // after a collect toggle clears it.
            if(popupItems == null || popupItems.size() ==  0){
                popupItems = new ArrayList<>();
                String[] popItems = null;
                if(!collected){
                    if(null != newsBean){
                        boolean isShareInstalled = PrefsUtil.getInstance().getBoolean("sp_umshare_switch_tag", false);
                        if(isShareInstalled){
                            popItems = getResources().getStringArray(R.array.detail_more_no_collected);
                        }else{
                            popItems = getResources().getStringArray(R.array.detail_more_no_collected_remove_share);
                        }
                    }else{
                        boolean isShareInstalled = PrefsUtil.getInstance().getBoolean("sp_umshare_switch_tag", false);
                        if(isShareInstalled){
                            popItems = getResources().getStringArray(R.array.detail_more_remove_collected_tag);
                        }else{
                            popItems = getResources().getStringArray(R.array.detail_more_remove_collected_tag_remove_share);
                        }
                    }
                }else {
                    if(null != newsBean){
                        boolean isShareInstalled = PrefsUtil.getInstance().getBoolean("sp_umshare_switch_tag", false);
                        if(isShareInstalled){
                            popItems = getResources().getStringArray(R.array.detail_more_collected);
                        }else{
                            popItems = getResources().getStringArray(R.array.detail_more_collected_remove_share);
                        }
                    }else{
                        boolean isShareInstalled = PrefsUtil.getInstance().getBoolean("sp_umshare_switch_tag", false);
                        if(isShareInstalled){
                            popItems = getResources().getStringArray(R.array.detail_more_collected_remove_collected);
                        }else{
                            popItems = getResources().getStringArray(R.array.detail_more_collected_remove_collected_remove_share);
                        }
                    }
                }
                for (int i = 0; i < popItems.length; i++) {
                    DetailPopupBean detailPopupBean = new DetailPopupBean();
                    detailPopupBean.setContent(popItems[i]);
                    // Labels are mapped to actions by text. Share, refresh and copy must match
                    // exactly, while collect is matched as a substring, so any label containing
                    // the collect string maps to the collect action.
                    if(popItems[i].equals( getResources().getString(R.string.share))){
                        detailPopupBean.setIndex(menuShareIndex);
                    }else if(popItems[i].equals(getResources().getString(R.string.refresh))){
                        detailPopupBean.setIndex(menuRefreshIndex);
                    }else if(popItems[i].equals(getResources().getString(R.string.copy_url))){
                        detailPopupBean.setIndex(menuCopyIndex);
                    }else if(popItems[i].contains(getResources().getString(R.string.collect))){
                        detailPopupBean.setIndex(menuCollectIndex);
                    }
                    popupItems.add(detailPopupBean);
                }
            }
            // The adapter gets the application context and the current item list.
            lv.setAdapter(new PopupAdapter(getApplicationContext(), popupItems));
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    // A click acts only while the popup is showing; the popup is dismissed before
                    // the chosen action runs.
                    if (morePopup != null && morePopup.isShowing()) {
                        morePopup.dismiss();
                        onPopupItemClick(popupItems.get(position));
                    }
                }
            });
        }
        // Measuring first gives the views sizes to work with before the popup is placed.
        anchor.measure(0,0);
        morePopup.getContentView().measure(0,0);
        // For example, a 360 px popup, a 96 px anchor and a 12 px offset give offsetX = -(360 - 48
        // - 12) = -300, moving the popup 300 px left. The y offset of -32 (96 / 3) lifts it onto
        // the anchor.
        int offsetX = - ( morePopup.getWidth()-anchor.getWidth() /2 - (int)getResources().getDimension(R.dimen.news_detail_popup_offset));
        morePopup.showAsDropDown(anchor,offsetX,-anchor.getHeight() /3);
    }

    /**
     * 菜单单击事件处理
     * @param detailPopupBean 点击事件条目的对象
     */
    private void onPopupItemClick(DetailPopupBean detailPopupBean){
        // Dispatches on the index set in showMorePopup. An item with no matching index does
        // nothing.
        switch (detailPopupBean.getIndex()){
            case menuShareIndex:
                onShareCallback();
                break;
            case menuCollectIndex:
                // Marks that this page changed the collect state, so onBackCallback asks the
                // collected list to refresh.
                collectChanged = true;
                if(!collected) {
                    // The collect time is stored as epoch milliseconds and the create time as
                    // local yyyy-MM-dd HH:mm:ss text.
                    newsBean.setCollectTime(String.valueOf(System.currentTimeMillis()));
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    newsBean.setCreateTime( simpleDateFormat.format(new Date()));
                    mPresenter.requestInsertCollectNewsData(newsBean);
                    EventTracker.onEvent(mContext, "hotnews_news_detail_collect_button_click");
                }else {
                    mPresenter.requestRemoveCollectedNews(newsBean.getNid());
                    EventTracker.onEvent(mContext, "hotnews_news_detail_cancel_collect_button_click");
                }
                // The flag flips before the presenter replies. Clearing morePopup and popupItems
                // makes the next open rebuild the menu with the other label set.
                collected = !collected;
                morePopup = null;
                popupItems.clear();
                break;
            case menuRefreshIndex:
                onRefreshCallback();
                break;
            case menuCopyIndex:
                if(null != webView){
                    // Copies the WebView's current URL, which can differ from the one the page was
                    // opened with.
                    ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(webView.getUrl());
                    ToastUitl.showLong(R.string.tip_url_copy_to_clip);
                    EventTracker.onEvent(mContext, "hotnews_news_detail_clip");
                }
                break;
        }
    }

    @Override
    public void insertResultCallback(String data) {
        ToastUitl.showShort(data);

    }

    /**
     * Only updates the flag; a popup that is already built keeps its labels until a toggle clears
     * it.
     */
    @Override
    public void returnIsNewsDataCollected(boolean collected) {
        this.collected = collected;
    }

    /** 是否执行过改变收藏状态的操作 */
    private  boolean collectChanged = false;
    /**
     * After a removal request, success leaves collected false, and failure sets it back to true,
     * undoing the flip made in onPopupItemClick.
     */
    @Override
    public void removeResultCallback(boolean result) {
        collected = !result;
        if (result) {
            ToastUitl.showShort(R.string.tip_cancel_collected);
        }else {
            ToastUitl.showShort(R.string.tip_cancel_collected_fail);
        }
    }



    /**
     * Shows the guide only if the news guide has never been shown, pointing at the more icon in
     * the title bar.
     */
    private void showDetailGuide(){
        if (NewbieGuide.isNeverShowed(NewbieGuide.TYPE_NEWS)) {
            final ImageView   ivMore = (ImageView)titleBar.getRightSecondImageView();

            ivMore.measure(0, 0);
            // For example, a 1080 px screen, a 96 px icon and a 30 px offset give xOffset 954 and
            // yOffset 116 (96 + 20). The touch area runs from 984 to 1080 across and from the
            // status bar height to that height plus 96 down.
            int xOffset = (int)(DisplayUtil.getScreenWidth(this) - ivMore.getMeasuredWidth() - getResources().getDimension(R.dimen.guide_detail_right_offset));
            int yOffset = ivMore.getMeasuredHeight() + 20;
            int left = DisplayUtil.getScreenWidth(this) - ivMore.getMeasuredWidth();
            int right = DisplayUtil.getScreenWidth(this);
            int top = DisplayUtil.getStatusBarHeight(this);
            int bottom = DisplayUtil.getStatusBarHeight(this) + ivMore.getMeasuredHeight();
            // The guide appears after a 500 ms delay. Its listener sets guideShowing so
            // onBackPressed ignores back while it is up.
            new NewbieGuide(this, NewbieGuide.TYPE_NEWS).addView(ivMore, HighlightItem.TYPE_CIRCLE)
                    .setTouchPosition(left,right,top,bottom)
                    .showWithListener(500,xOffset,yOffset, new GuideBuilder.OnGuideChangedListener() {
                        @Override
                        public void onShowed() {
                            guideShowing = true;
                        }

                        @Override
                        public void onRemoved(boolean touched) {
                            guideShowing = false;
                            // A touch on the highlighted area opens the menu at once. Either way
                            // the more icon's click listener is set again afterwards.
                            if(touched){
                                //如果是点击引导页消失的，则直接弹出新的pop点击操作菜单
                                showMorePopup(ivMore);
                            }

                            titleBar.setOnRightSecondImagListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    showMorePopup(v);
                                }
                            });
                        }
                    });
        }
    }


    /**新闻展现和点击数统计*/
    private  void reportNewsShowClick(){

        // Sends nothing without a news item. The first argument is 2 for items with video and 1
        // otherwise; the rest of the arguments are fixed apart from the item's id and type.
        if(null != newsBean){
            if(newsBean.isHasVideo()){
                ReportUtils.newsRequestShowClickReport(2,4, 1, newsBean.getNid(), newsBean.getType());
            }else {
                ReportUtils.newsRequestShowClickReport(1,4, 1, newsBean.getNid(), newsBean.getType());
            }
        }
    }

    private void bindAdPager(){
        // Runs once, from the first onPageFinished. If no ad items have arrived by then, nothing
        // is reported and no page listener is bound.
        if(adData != null && adData.size() > 0){
            Object dataObj = adData.get(0);
            reportAdPageSelected(dataObj);
            // Each page the banner selects is looked up in adData by position and reported.
            banner.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                }

                @Override
                public void onPageSelected(int position) {
                    Object dataObj = adData.get(position);
                    reportAdPageSelected(dataObj);
                }

                @Override
                public void onPageScrollStateChanged(int state) {

                }
            });
        }
    }

    /**
     * Sends one report per selection, chosen by the item's class: an e instance is reported as
     * "baidu" and a NativeADDataRef as "gdt". Null or any other type sends nothing.
     */
    private void reportAdPageSelected(Object dataObj){
        if(null != dataObj){
            if (dataObj instanceof e) {
                e baiduAd = (e) dataObj;
                LogUtils.loge("onPageSelected:" + baiduAd.getTitle());
                ReportUtils.adRequestShowClickReport(2, 22, 1, "", "baidu");
            }else if (dataObj instanceof NativeADDataRef){
                NativeADDataRef gdtAd = (NativeADDataRef) dataObj;
                LogUtils.loge("onPageSelected:" + gdtAd.getTitle());
                ReportUtils.adRequestShowClickReport(2, 22, 1, "", "gdt");
            }
        }
    }
}
