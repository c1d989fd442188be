/*
 * Shows search result pages in a browser view and lets the user move between them with the back
 * key, a bottom menu bar and fast horizontal swipes. initView builds the browser view, then
 * configures it, then attaches listeners, all before loading the "webUrl" intent extra, because
 * each later step uses the view the first one creates. Loading, progress and error callbacks
 * switch the progress bar, the browser view's visibility and a LoadingTip overlay, whose retry
 * button reloads the page. The activity's lifecycle calls are forwarded to the browser view, which
 * is torn down on destroy.
 */
package com.seldeno.next.app.home.search.web.ui;

import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import butterknife.Bind;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.callback.HomeCallback;
import com.seldeno.next.app.home.ui.SearchBarActivity;
import com.seldeno.next.app.home.ui.SearchMainActivity;
import com.seldeno.next.app.home.ui.widget.SearchMenuBar;
import com.seldeno.next.app.home.util.AppContextUtils;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonutils.DisplayUtil;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebStorage;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.lang.reflect.Method;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class WebSearchActivity extends BaseActivity implements HomeCallback {
    @Bind(R.id.webview_container)
    LinearLayout mWebContainer;
    @Bind(R.id.webview_progress)
    ProgressBar mProgressBar;
    @Bind(R.id.loadedTip)
    LoadingTip mLoadedTip;
    @Bind(R.id.web_bottom_menu)
    SearchMenuBar mMenuBar;
    @Bind(R.id.search_edittext)
    EditText mEditText;
    /**
     * Created in initWebView and set to null in onDestroy, so the navigation helpers check it for
     * null before use.
     */
    private WebView webView;
    private Pattern urlPattern = Pattern.compile("^([hH][tT]{2}[pP]://|[hH][tT]{2}[pP][sS]://)+(.*)");
    /**
     * Set when searchUrl rejects a URL; while it is true the retry button does not reload.
     */
    private boolean urlInvalid = false;
    
    /**
     * Minimum horizontal travel in pixels for a swipe to navigate; it is static, so the value
     * initView last chose applies to every instance.
     */
    private static int swipeThreshold = 240;
    /**
     * Obtained on the first touch event of a gesture and recycled on ACTION_UP, so it only holds
     * that gesture's movements.
     */
    private VelocityTracker velocityTracker;
    /**
     * Raw screen x of the gesture's ACTION_DOWN; moveX is the latest ACTION_MOVE x, and their
     * difference gives the swipe distance and direction.
     */
    private float downX;
    private float moveX;
    /**
     * Set once a swipe has gone back or forward, so the rest of that gesture's moves do nothing.
     */
    private boolean swiped;

    /*************************** life cycle function ****************************/

    @Override
    public void onResume() {
        super.onResume();
        try {
            if (webView != null) {
                // The pause and resume methods are looked up by name and invoked on the view's
                // runtime class; any failure is printed and ignored, so the activity still
                // resumes.
                Class<?> clazz = webView.getClass();
                Method getMethod = clazz.getMethod("onResume");
                getMethod.invoke(webView, (Object[]) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPause() {
        // Resets the menu bar's refresh button before pausing, in case a load is still in
        // progress.
        mMenuBar.onBtnRefresh(false);
        super.onPause();
        try {
            if (webView != null) {
                Class<?> clazz = webView.getClass();
                Method getMethod = clazz.getMethod("onPause");
                getMethod.invoke(webView, (Object[]) null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // The browser view is removed from its parent before it is destroyed.
        if (mWebContainer != null) {
            mWebContainer.removeAllViews();
        }
        if (webView != null) {
            // Teardown order: stop the load, drop both callback clients so no callback reaches
            // this activity, turn off scripts, clear history and cache, then destroy.
            webView.stopLoading();
            webView.setWebChromeClient(null);
            webView.setWebViewClient(null);
            webView.getSettings().setJavaScriptEnabled(false);
            webView.removeAllViews();
            webView.clearHistory();
            webView.clearCache(true);
            webView.destroy();
        }
        webView = null;
        mWebContainer = null;
        super.onDestroy();
    }

    @Override
    public int getLayoutId() {
        // Window setup runs here as a side effect, so it is repeated on every call that asks for
        // the layout.
        setTransparentStateBars();
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        return R.layout.activity_search_web;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        // The threshold scales with screen width: a 1080-pixel-wide screen gets 360, and a
        // 720-pixel one gets 240.
        int screenWidth = DisplayUtil.getScreenWidth(this);
        if (screenWidth > 720) {
            swipeThreshold = 360;
        }else{
            swipeThreshold = 240;
        }
        mMenuBar.setOnMenuClickCallback(this);

        // 初始化　WebView
        initWebView();
        // 初始化 webview 的一些配置
        initWebSettings();
        // 为　WebView 设置各种监听器
        setupListeners();

        // Both extras may be absent; a null webUrl ends in searchUrl's invalid-URL branch.
        String webUrl = getIntent().getStringExtra("webUrl");
        String searchWord = getIntent().getStringExtra("searchWord");

        // Because the box cannot take focus, a tap arrives as a click, and setupListeners turns
        // that click into opening SearchBarActivity with the current text.
        mEditText.setFocusable(false);
        mEditText.setLongClickable(false);
        mEditText.setClickable(true);
        mEditText.setText(searchWord);
        searchUrl(webUrl);
    }


    public void initWebView() {
        // Built on this activity, whose window the page's dialogs (alerts, select lists) need,
        // then added to fill the container; onDestroy detaches and destroys it.
        webView = new WebView(this);
        mWebContainer.addView(webView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        // 显示加载进度
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // From 80 percent on, the refresh button is reset. At exactly 100 the bar is
                // hidden, and otherwise it shows the value, so 85 resets the button and sets the
                // bar to 85.
                if (newProgress >= 80) {
                    mMenuBar.onBtnRefresh(false);
                }
                if (newProgress == 100) {
                    mProgressBar.setVisibility(View.GONE);
                } else {
                    mProgressBar.setProgress(newProgress);
                }
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public void onReachedMaxAppCacheSize(long spaceNeeded, long totalUsedQuota, WebStorage.QuotaUpdater quotaUpdater) {
                // When the app cache needs more space, the quota is raised to twice the space
                // requested, so needing 4 MB grants 8 MB.
                quotaUpdater.updateQuota(spaceNeeded * 2);
            }
        });

        // 网页内的链接在同一个 WebView 中打开
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView webView, String s) {
                // An empty URL, or a load whose hit test result is not null, is left to the
                // default handling. Any other URL is loaded in this same view and reported as
                // handled.
                boolean isReturn = true;
                WebView.HitTestResult result = webView.getHitTestResult();
                if (TextUtils.isEmpty(s) || result != null) {
                    isReturn = super.shouldOverrideUrlLoading(webView, s);
                } else {
                    webView.loadUrl(s);
                }
                return isReturn;
            }

            @Override
            public void doUpdateVisitedHistory(WebView webView, String s, boolean b) {
                super.doUpdateVisitedHistory(webView, s, b);
                LogUtils.logi("================doUpdateVisitedHistory=================");
            }

            @Override
            public void onPageFinished(WebView webView, String s) {
                LogUtils.logi("===============网页数据加载完了！==============");
                // Images may start switched off on older systems (see initWebSettings), so they
                // are enabled once a page has finished and the text is shown first.
                if (!webView.getSettings().getLoadsImagesAutomatically()) {
                    webView.getSettings().setLoadsImagesAutomatically(true);
                }
                mProgressBar.setVisibility(View.GONE);
                super.onPageFinished(webView, s);
            }

            @Override
            public void onPageStarted(WebView webView, String s, Bitmap bitmap) {
                // Showing the view again undoes the invisibility set by onReceivedError or
                // searchUrl when a new page starts.
                mProgressBar.setVisibility(View.VISIBLE);
                WebSearchActivity.this.webView.setVisibility(View.VISIBLE);
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                // 证书无效时不继续加载
                sslErrorHandler.cancel();
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // On a load error the page is hidden and the overlay shows its network-error
                // state, whose retry button is handled in setupListeners.
                WebSearchActivity.this.webView.setVisibility(View.INVISIBLE);
                mProgressBar.setVisibility(View.GONE);
                mLoadedTip.setLoadingTip(LoadingTip.LoadStatus.netError);
                super.onReceivedError(webView, errorCode, description, failingUrl);
            }
        });
    }

    public void initWebSettings() {
        // The app's cache directory is used as the app cache path further down.
        String webViewCacheDir = AppContextUtils.getContext().getCacheDir().getAbsolutePath();

        WebSettings webSetting = webView.getSettings();

        // 按系统版本决定是否自动加载图片
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Images load automatically from KitKat on; below that they stay off until
            // onPageFinished turns them on.
            webSetting.setLoadsImagesAutomatically(true);
        } else {
            webSetting.setLoadsImagesAutomatically(false);
        }

        // 可以有JS脚本
        webSetting.setJavaScriptEnabled(true); 
        // 设置允许JS弹窗
        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
        //设置WebView是否允许访问文件数据
        webSetting.setAllowFileAccess(true); 
        // 布局方式 
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        //不支持多窗口: 没有新窗口的处理, 新窗口的链接和 window.open 在本页打开
        webSetting.setSupportMultipleWindows(false); 
        //支持缩放
        webSetting.setSupportZoom(true); 
        //设置内置的缩放控件。若为false，则该WebView不可缩放
        webSetting.setBuiltInZoomControls(true); 
        webSetting.setAppCacheEnabled(true);
        // 1024 * 1024 * 10 caps the app cache at 10 MB, that is 10,485,760 bytes.
        webSetting.setAppCacheMaxSize(1024 * 1024 * 10);
        webSetting.setAppCachePath(webViewCacheDir);
        //启用地理定位
        webSetting.setGeolocationEnabled(true);
        // DOM storage is needed for pages that keep data in localStorage or sessionStorage.
        webSetting.setDomStorageEnabled(true);
        //启用宽视口
        webSetting.setUseWideViewPort(true); 
        //缩放至屏幕大小显示 
        webSetting.setLoadWithOverviewMode(true);
        //打开插件
        webSetting.setPluginState(WebSettings.PluginState.ON);

        // 判断网络连接情况
        if (NetWorkUtils.hasNetwork(this)) {
            // The cache mode is chosen once, from the network state at setup; without a network,
            // cached copies are used whenever they exist, even if stale.
            webSetting.setCacheMode(WebSettings.LOAD_DEFAULT); // 根据cache-control决定是否从网络上取数据。
        } else {
            webSetting.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
    }

    // 为　WebView 设置各种监听器
    private void setupListeners() {

        // 返回键: 网页后退, 无法后退时回到搜索主页
        webView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {
                boolean isReturn = false;
                // Only the key-down half of a back press navigates, so one press moves back one
                // page. The event is consumed whether the view goes back or the activity leaves
                // for SearchMainActivity.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (webView.canGoBack()) {
                            webView.goBack();
                        } else {
                            startActivity(SearchMainActivity.class);
                            finish();
                        }
                        isReturn = true;
                    }
                }
                return isReturn;
            }
        });

        // 监听触摸动作
        webView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean isReturn = false;
                // Every event, including ACTION_DOWN, is fed to the tracker before the switch, so
                // the velocity read on each move reflects the whole gesture so far.
                trackVelocity(motionEvent);
                switch (motionEvent.getAction()) {
                    case MotionEvent.ACTION_DOWN: {
                        // A new gesture clears swiped, so each gesture can trigger at most one
                        // back or forward.
                        downX = motionEvent.getRawX();
                        swiped = false;
                        break;
                    }
                    case MotionEvent.ACTION_MOVE: {
                        moveX = motionEvent.getRawX();
                        // Both distance and speed must pass: with a threshold of 240, a move 300
                        // px right at 2000 px/s goes back. The same move at 1000 px/s, or a move
                        // of 200 px, does nothing.
                        int deltaX = (int) (moveX - downX);
                        int velocityX = computeVelocityX();
                        // 同时要求滑动距离和速度, 减少误触发
                        if (!swiped && Math.abs(deltaX) > swipeThreshold && velocityX > 1500) {
                            swiped = true;
                            // Movement to the right of the down point goes back, and movement to
                            // the left goes forward.
                            if (moveX > downX) {
                                LogUtils.logi("=========返回上个网页=======");
                                goBack();
                            } else {
                                LogUtils.logi("=========前进到下个网页=======");
                                goForward();
                            }
                        }
                        break;
                    }
                    case MotionEvent.ACTION_UP: {
                        releaseVelocityTracker();
                        break;
                    }
                }
                // The touch listener always returns false, so the page still scrolls and receives
                // every touch.
                return isReturn;
            }
        });

        // 重试按钮的点击事件
        mLoadedTip.setOnReloadListener(new LoadingTip.onReloadListener() {
            @Override
            public void reload() {
                // A retry needs a network, a live browser view and a URL that passed searchUrl's
                // check; the overlay is cleared only when the reload starts.
                if (NetWorkUtils.hasNetwork(WebSearchActivity.this) && webView != null && !urlInvalid) {
                    webView.reload();
                    mLoadedTip.setLoadingTip(LoadingTip.LoadStatus.finish);
                }
            }
        });

        //　点击　EditText 　跳转到　SearchBarActivity
        mEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The current search text is passed on so the search bar screen opens with it
                // already filled in.
                bundle.putString("searchWord", mEditText.getEditableText().toString());
                startActivity(SearchBarActivity.class, bundle);
            }
        });
    }

    public void searchUrl(String url) {
        // The bar stays hidden until onPageStarted shows it for the new load.
        mProgressBar.setVisibility(View.GONE);

        // No network takes priority over URL checks: the page is hidden and the overlay shows a
        // connection error.
        if (!NetWorkUtils.hasNetwork(this)) {
            webView.setVisibility(View.INVISIBLE);
            mLoadedTip.setLoadingTip(LoadingTip.LoadStatus.netError, R.string.connect_error);
        } else if (webView != null) {
            LogUtils.logi("===============本次访问的地址是=============="+url);
            // A null, empty or non-http(s) URL is not loaded; it marks the state invalid and shows
            // the URL-error overlay.
            if (!TextUtils.isEmpty(url) && isValidUrl(url)) {
                mLoadedTip.setLoadingTip(LoadingTip.LoadStatus.finish);
                webView.loadUrl(url);
            } else {
                LogUtils.logi("=========Url 地址不合格============");
                urlInvalid = true;
                webView.setVisibility(View.INVISIBLE);
                mLoadedTip.setLoadingTip(LoadingTip.LoadStatus.urlError);
            }
        }
    }

    // 后退上一网页
    public boolean goBack() {
        boolean isReturn = false;
        // Returns true only when a step back actually happened; onBackCallback relies on false to
        // leave the page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
            isReturn = true;
        }
        return isReturn;
    }

    // 前进到下一网页
    public boolean goForward() {
        boolean isReturn = false;
        if (webView != null && webView.canGoForward()) {
            webView.goForward();
            isReturn = true;
        }
        return isReturn;
    }

    // 重新加载网页
    public boolean reloadWeb() {
        boolean isReturn = false;
        if (webView != null) {
            webView.reload();
            isReturn = true;
        }
        return isReturn;
    }

    public void stopLoading() {
        if (webView != null) {
            webView.stopLoading();
        }
    }

    /**************************** 菜单按钮的实现 *****************************/
    @Override
    public void onBackPressed() {
        onBackCallback();
    }

    @Override
    public boolean onBackCallback() {
        // Going back in page history comes first; only when there is no earlier page does the
        // activity open SearchMainActivity and finish. It always reports the event as handled.
        if (!goBack()) {
            startActivity(SearchMainActivity.class);
            finish();
        }
        return true;
    }

    @Override
    public void onHomeCallback() {
        startActivity(SearchMainActivity.class);
        finish();
    }

    @Override
    public void onMenuCallback() {
    }

    @Override
    public void onRefreshCallback() {
        // Without a network nothing is reloaded, and a short toast is shown instead.
        if (NetWorkUtils.hasNetwork(this)) {
            reloadWeb();
        } else {
            ToastUitl.showShort(2131230754);
        }
    }

    private boolean isValidUrl(String url) {
        // matches() must match the whole string; the trailing (.*) lets any text follow the
        // scheme.
        Matcher matcher = urlPattern.matcher(url);
        return matcher.matches();
    }

    /*************************** Swipe 手势实现　　前进和后退 **************************/
    private void trackVelocity(MotionEvent event) {
        // Created lazily on the first event of each gesture, since releaseVelocityTracker sets the
        // field back to null.
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
    }

    private void releaseVelocityTracker() {
        // After recycle the tracker must not be used again, so the field is cleared and the next
        // gesture obtains a new one.
        velocityTracker.recycle();
        velocityTracker = null;
    }

    private int computeVelocityX() {
        // Units of 1000 give pixels per second, and the absolute value discards direction, which
        // onTouch takes from the positions instead.
        velocityTracker.computeCurrentVelocity(1000);
        return Math.abs((int) velocityTracker.getXVelocity());
    }

}
