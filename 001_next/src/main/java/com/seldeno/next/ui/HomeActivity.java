/*
 * Hosts the news, video and mine tab fragments in one container and switches between them by
 * hiding every fragment and showing the chosen one, driven by the bottom menu bar. Broadcast
 * receivers for package changes, connectivity and minute ticks are registered in doAfterCreate and
 * unregistered in onDestroy. Bus subscriptions made in initPresenter update menu-bar badges and
 * defer channel refreshes until onResume. Focus changes trigger the upgrade check, a pending
 * widget event and a one-time guide over the video button. Back presses are either consumed by the
 * news tab or counted toward a two-press exit.
 */
package com.seldeno.next.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.LinearLayout;

import com.seldeno.next.AggHomeApplication;
import com.seldeno.next.R;
import com.seldeno.next.UpgradeManager;
import com.seldeno.next.ad.AdManager2;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.broadcast.ApkInstallerReceiver;
import com.seldeno.next.broadcast.NetWorkReceiver;
import com.seldeno.next.callback.ChannelUpdateListener;
import com.seldeno.next.callback.MenuBarClickListener;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.baserx.RxBus;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.common.commonutils.TimeUtil;
import com.seldeno.next.constants.AppConstants;
import com.seldeno.next.constant.PageType;
import com.seldeno.next.database.NewsHistoryManager;
import com.seldeno.next.guide.HighlightItem;
import com.seldeno.next.guide.NewbieGuide;
import com.seldeno.next.guide.GuideBuilder.OnGuideChangedListener;
import com.seldeno.next.mine.ui.MineFragment;
import com.seldeno.next.news.NewsParentFragment;
import com.seldeno.next.ui.widget.MenuBar;
import com.seldeno.next.util.AdTimeUtils;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.video.main.ui.VideoMainFragment;
import com.baidu.mobads.production.BaiduXAdSDKContext;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends BaseActivity {

    private NewsParentFragment newsFragment;//新闻Fragment
    private VideoMainFragment videoFragment;
    private MineFragment mineFragment;

    private MenuBar menuBar;
    /**
     * Both receivers exist for the activity's whole life; each is registered in doAfterCreate and
     * unregistered in onDestroy, so the two places must stay paired.
     */
    private ApkInstallerReceiver apkInstallerReceiver = new ApkInstallerReceiver();
    private NetWorkReceiver netWorkReceiver = new NetWorkReceiver();
    /**
     * Time of the back press that last showed the exit toast; 0 means no such press yet.
     */
    private long lastBackPressTime = 0;
    private TimeTickReceiver timeTickReceiver;
    // 默认是新闻页
    private PageType currentPage = PageType.PAGE_NEWS;
    /**
     * Kept in step with currentPage: 0 is news, 1 is video, 2 is mine. Only this index is saved on
     * state loss, and restoreFragments maps it back to a page.
     */
    private int currentTabPosition = 0;
    /**
     * Set when an upgrade check starts; checkUpgrade returns early while it is true, so repeated
     * focus changes do not start parallel checks.
     */
    private boolean upgradeChecking;
    /**
     * Set by onNewIntent for a widget launch and consumed once in onWindowFocusChanged, so the
     * widget event is posted only after the window has focus.
     */
    private boolean widgetFlagPending = false;
    /**
     * True while the newbie guide is on screen; onBackPressed ignores presses during that time.
     */
    private boolean guideShowing = false;

    @Override
    protected void onNewIntent(Intent intent) {
        // The intent is replaced first so later getIntent calls, including the one in
        // onWindowFocusChanged, read this new intent instead of the launch one.
        setIntent(intent);
        // Only this exact extra value marks the pending widget event; a missing extra yields -1
        // and leaves the flag unchanged.
        if (getIntent().getIntExtra("widgetFlag", -1) == 4386) {
            widgetFlagPending = true;

        }

        super.onNewIntent(intent);
    }

    @Override
    public void doAfterCreate() {
        setSwipeBackEnable(false);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.PACKAGE_ADDED");
        intentFilter.addAction("android.intent.action.PACKAGE_REMOVED");
        // Package add and remove broadcasts carry package: URIs, so without this data scheme the
        // filter would not match them.
        intentFilter.addDataScheme("package");
        registerReceiver(apkInstallerReceiver, intentFilter);

        IntentFilter connectivityFilter = new IntentFilter();
        connectivityFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(netWorkReceiver, connectivityFilter);
        registerTimeTickReceiver();
    }

    /**
     * Called from initPresenter; every handler reaches the bar through menuBar and null-checks it
     * where the bar may not be set yet.
     */
    private void registerRxBus() {
        mRxManager.on("NEWS_CHANNEL_UPDATE", new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isUpdate) throws Exception {
                // The channel change is not posted right away: a listener is stored and run by
                // onResume, and a false event drops it. News and video share the one
                // pendingChannelUpdate slot, so the later event replaces the earlier.
                if (isUpdate) {
                    pendingChannelUpdate = new ChannelUpdateListener() {
                        @Override
                        public void onUpdate() {
                            List<Object> data = new ArrayList<Object>();
                            data.clear();
                            mRxManager.post("NEWS_CHANNEL_CHANGED", data);
                        }
                    };
                } else {
                    cancelChannelUpdate();
                }
            }
        });
        mRxManager.on("video_channel_update", new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isUpdate) throws Exception {
                if (isUpdate) {
                    pendingChannelUpdate = new ChannelUpdateListener() {
                        @Override
                        public void onUpdate() {
                            List<Object> data = new ArrayList<Object>();
                            data.clear();
                            mRxManager.post("video_channel_changed", data);
                        }
                    };
                } else {
                    cancelChannelUpdate();
                }
            }
        });

        mRxManager.on("RX_BUS_DOWNLOAD_ADD_BADGE", new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                // The flag is persisted before the bar is updated; addDownloadBadge(false) reads
                // this same key to decide whether the badge may be hidden.
                PrefsUtil.getInstance().putBoolean("bottom_download__add_badge", true);
                addDownloadBadge(true);
            }
        });
        mRxManager.on("NEWS_REFRESH_TIPS", new Consumer<Integer>() {
            @Override
            public void accept(Integer addNum) throws Exception {
                if (menuBar != null) {
                    menuBar.toAddNewsRecmmdBadge(addNum);
                }
            }
        });

        mRxManager.on("NEWS_REFRESH_TIPS_HIDE", new Consumer<Integer>() {
            @Override
            public void accept(Integer animType) throws Exception {
                if (menuBar != null) {
                    // Passes true only when animType is 0; any other value passes false.
                    menuBar.hideNewsBadgeWithAnim(animType == 0);
                }
            }
        });
        mRxManager.on("VIDEO_REFRESH_TIPS", new Consumer<Integer>() {
            @Override
            public void accept(Integer addNum) throws Exception {
                if (menuBar != null) {
                    menuBar.toAddVideoRecmmdBadge(addNum);
                }
            }
        });

        mRxManager.on("VIDEO_REFRESH_TIPS_HIDE", new Consumer<Integer>() {
            @Override
            public void accept(Integer animType) throws Exception {
                if (menuBar != null) {
                    menuBar.hideVideoRecmmdBadge();
                }
            }
        });

        mRxManager.on("SLIDE_MENU_HIDDEN", new Consumer<Boolean>() {
            @Override
            public void accept(Boolean isHidden) throws Exception {
                if (menuBar != null) {
                    // GONE rather than INVISIBLE, so the bar gives up its layout space while the
                    // slide menu reports hidden.
                    menuBar.setVisibility(isHidden ? View.GONE : View.VISIBLE);
                }
            }
        });

        mRxManager.on("NETWORK_CONNECT_CHANNEL", new Consumer<Boolean>() {
            @Override
            public void accept(Boolean connected) throws Exception {
                if (connected) {
                    // On reconnect the ad config is requested again only when the previous request
                    // left a failure flag in prefs.
                    boolean last = PrefsUtil.getInstance().getBoolean("last_request_ad_config_fail", false);
                    if (last) {
                        LogUtils.loge(" checkAdTimeOut requestAdConfig 网络恢复重新请求广告配置");
                        AggHomeApplication.initAdConfig(true);
                    }
                }
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The deferred channel update runs once and is cleared, so the next resume does not post
        // the change again.
        if (pendingChannelUpdate != null) {
            pendingChannelUpdate.onUpdate();
            pendingChannelUpdate = null;
        }
        refreshNewVersionBadge();
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The upgrade check is tried only when TimeUtil.isNextDay reports so for this tag;
        // checkUpgrade itself still needs window focus and no check already running.
        if (TimeUtil.isNextDay("upgrade_request_time_tag")) {
            checkUpgrade();
        }
        if (hasFocus && widgetFlagPending) {
            widgetFlagPending = false;
            // Forwards the serializable extra from the latest intent, which onNewIntent stored
            // with setIntent.
            mRxManager.post("widgetFlag", getIntent().getSerializableExtra("searchBeanFromWidgetAndHomeActive"));
        }
        // Runs on every focus gain, but showVideoGuide shows the guide only when NewbieGuide
        // reports it was never shown.
        if (hasFocus) {
            //首页获取焦点，显示一些Guide动画
            showVideoGuide();
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the tab index is saved; the fragments are found again by their tags in
        // restoreFragments.
        outState.putInt("HOME_CURRENT_TAB_POSITION", currentTabPosition);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_home;
    }

    @Override
    public void initPresenter() {
        registerRxBus();

    }


    @Override
    public void initView() {
        menuBar = (MenuBar) findViewById(R.id.home_bottom_layout);
        // Starts the once-per-day deletion of old read-history entries.
        cleanExpiredHistory();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The no-network open is logged before super.onCreate runs.
        if (!NetWorkUtils.hasNetwork(this)) {
            EventTracker.onEvent(this, "hotnews_no_net_open_count");
        }
        super.onCreate(savedInstanceState);
        // restoreFragments and setMenuBarListener both use menuBar, which initView assigns, so
        // they must run after super.onCreate.
        restoreFragments(savedInstanceState);
        setMenuBarListener();
    }

    private void restoreFragments(Bundle savedInstanceState) {
        // After recreation the fragment manager already holds the fragments, so they are looked up
        // by the tags showPage used instead of being created again, which would stack duplicates
        // in the container. Their callbacks are re-linked to the new menuBar.
        if (savedInstanceState != null) {
            newsFragment = (NewsParentFragment) getSupportFragmentManager().
                    findFragmentByTag("newsParentFragment");
            videoFragment = (VideoMainFragment) getSupportFragmentManager().
                    findFragmentByTag("videoMainFragment");
            mineFragment = (MineFragment) getSupportFragmentManager().
                   findFragmentByTag("mineFragment");
            if (newsFragment != null) {
                newsFragment.setMenuBar(menuBar);
            }
            if (videoFragment != null){
                videoFragment.setRefreshFinishCb(menuBar);
                menuBar.setVideoRefreshCb(videoFragment);
            }
            // Example: saved 1 gives PAGE_VIDEO, 0 gives PAGE_NEWS, and any other value, such as
            // 2, gives PAGE_MINE; getInt returns 0 if the key is absent.
            currentTabPosition = savedInstanceState.getInt("HOME_CURRENT_TAB_POSITION");
            if (currentTabPosition == 1) {
                currentPage = PageType.PAGE_VIDEO;
            } else if (currentTabPosition == 0) {
                currentPage = PageType.PAGE_NEWS;
            } else {
                currentPage = PageType.PAGE_MINE;
            }
        }
        // On a fresh start currentPage is still the default news page, so this creates and shows
        // the news fragment.
        showPage(currentPage);
        menuBar.setCurPage(currentPage);
    }

    private void setMenuBarListener() {
        menuBar.setOnMenuBarClickListener(new MenuBarClickListener() {

            @Override
            public void onMenuBtnClick(PageType oldPage, PageType newPage) {
                // Tapping the tab that is already current changes nothing here.
                if (oldPage != newPage) {
                    showPage(newPage);
                }
            }
        });
    }

    private ChannelUpdateListener pendingChannelUpdate = null;

    public void cancelChannelUpdate() {
        if (pendingChannelUpdate != null) {
            pendingChannelUpdate = null;
        }
    }

    /**
     * 显示不同页面
     *
     * @param pageType
     */
    private void showPage(PageType pageType) {
        // All existing fragments are hidden, then the target is created on first use, added under
        // its tag and shown, all in one transaction. Fragments are never removed, so each tab
        // keeps its state across switches.
        FragmentManager manager = getSupportFragmentManager();
        FragmentTransaction transaction = manager.beginTransaction();
        if (newsFragment != null) {
            transaction.hide(newsFragment);
        }
        if (videoFragment != null){
            transaction.hide(videoFragment);
        }

        if (mineFragment != null) {
            transaction.hide(mineFragment);
        }
        switch (pageType) {
            case PAGE_NEWS:
                currentPage = PageType.PAGE_NEWS;
                currentTabPosition = 0;
                if (newsFragment == null) {
                    newsFragment = new NewsParentFragment();
                    newsFragment.setMenuBar(menuBar);
                    transaction.add(R.id.home_child_layout, newsFragment, "newsParentFragment");
                }
                transaction.show(newsFragment);
                break;

            case PAGE_VIDEO:
                currentPage = PageType.PAGE_VIDEO;
                currentTabPosition = 1;
                if (videoFragment == null) {
                    videoFragment = new VideoMainFragment();
                    videoFragment.setRefreshFinishCb(menuBar);
                    // The video fragment and the menu bar hold references to each other, one for
                    // refresh-finished callbacks and one for refresh requests.
                    menuBar.setVideoRefreshCb(videoFragment);
                    transaction.add(R.id.home_child_layout, videoFragment, "videoMainFragment");
                }
                transaction.show(videoFragment);
                break;
            case PAGE_MINE:

                currentPage = PageType.PAGE_MINE;
                currentTabPosition = 2;
                if (mineFragment == null) {
                    mineFragment = new MineFragment();
                    transaction.add(R.id.home_child_layout, mineFragment, "mineFragment");
                }
                transaction.show(mineFragment);
                // Mine-tab badges come from prefs written by checkUpgrade and addDownloadBadge, so
                // they appear even when those events fired before the fragment existed.
                if (PrefsUtil.getInstance().getBoolean("show_new_version_badge",
                        false)) {
                    mineFragment.setMineNewVersionBadge();
                }
                if (PrefsUtil.getInstance().getBoolean("show_add_download_badge",
                        false)) {
                    mineFragment.setMineDownloadNumBadge();
                }
                break;
            default:
                break;
        }
        // commitAllowingStateLoss lets callbacks such as the guide's onRemoved switch tabs even
        // after state was saved; such a change may not survive a restore.
        transaction.commitAllowingStateLoss();
    }

    @Override
    public void onBackPressed() {
        if (guideShowing) {
            //新手引导中，禁止点击返回键
            return;
        }
        // 新闻页优先交给新闻Fragment处理返回键
        if (currentTabPosition == 0 && newsFragment!=null && newsFragment.onBackPressed()){
            // On the news tab the fragment gets the first chance; returning true means it used the
            // press.
            return;
        }
        // 两次返回间隔在2秒内则退出
        long nowTime = System.currentTimeMillis();
        // Example: a press at 10000 ms with none before stores 10000 and shows the toast; a press
        // at 11500 ms is 1500 ms later, within 2000, and finishes; a press at 13000 ms instead
        // would start the cycle again. With a network, the first press also asks the current news
        // or video tab to refresh.
        if (lastBackPressTime == 0 || nowTime - lastBackPressTime > 2 * 1000) {
            lastBackPressTime = nowTime;
            if (NetWorkUtils.hasNetwork(ContextUtils.getContext())) {
                if (currentPage == PageType.PAGE_NEWS) {
                    EventTracker.onEvent("hotnews_press_first_back_refresh_news", true);
                    RxBus.getInstance().post("NEWS_START_REFRESH", "");
                } else if (currentPage == PageType.PAGE_VIDEO) {
                    EventTracker.onEvent("hotnews_press_first_back_refresh_video", true);
                    RxBus.getInstance().post("VIDEO_START_REFRESH", "");
                }
            }
            showShortToast("再按一次退出应用");
        } else if (nowTime - lastBackPressTime <= 2 * 1000) {
            lastBackPressTime = nowTime;
            finish();
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //用于每次退出后更新百度广告时间
        AdTimeUtils.setTimeForBaiduAd();
        // Each receiver's own onDestroy runs before it is unregistered.
        apkInstallerReceiver.onDestroy();
        netWorkReceiver.onDestroy();
        unregisterReceiver(apkInstallerReceiver);
        unregisterReceiver(netWorkReceiver);
        if (timeTickReceiver != null) {
            // Null-checked because this receiver is created in registerTimeTickReceiver, not at
            // field initialization like the other two.
            unregisterReceiver(timeTickReceiver);
        }
        UpgradeManager.getInstance(this).unregisterRxBus();
        BaiduXAdSDKContext.exit();
        AdManager2.getInstance().onAdPresenterDestroy();
    }

    // 判断更新并显示提示
    private void checkUpgrade() {
        // Upgrade prompts are only started while this window has focus.
        if (!hasWindowFocus()) {
            return;
        }
        if (upgradeChecking) {
            return;
        }
        upgradeChecking = true;
        // 检测升级
        UpgradeManager.getInstance(this).checkUpgrade(true,
                new UpgradeManager.VersionCheckCallback() {
                    @Override
                    public void haveNewVersion(boolean isNew) {
                        // Two keys get the same result: show_new_version_badge is read by showPage
                        // for the mine tab, bottom_news_version_add_badge by
                        // refreshNewVersionBadge for the menu bar.
                        PrefsUtil.getInstance().putBoolean(
                                "show_new_version_badge", isNew);
                        PrefsUtil.getInstance().putBoolean(
                                "bottom_news_version_add_badge", isNew);
                        if (isNew) {
                            if (menuBar != null) {
                                refreshNewVersionBadge();
                            }
                        }
                    }
                });
    }

    private void updateDownloadBadge() {
        menuBar.setMenuDownloadNub();
    }

    private void refreshNewVersionBadge() {
        // onResume also calls this, so the menu-bar badge follows the stored flag after each
        // return to the activity.
        boolean isNewVersionBadgeShow = PrefsUtil.getInstance().getBoolean(
                "bottom_news_version_add_badge");
        if (isNewVersionBadgeShow) {
            menuBar.setNewVersionBadge();
        } else {
            menuBar.hideNewVersionBadge();
        }
    }

    /**
     * 显示下载管理红点
     *
     * @param isShow
     */
    public void addDownloadBadge(boolean isShow) {
        // Showing updates the count on the bar and records a flag the mine tab reads; hiding
        // happens only when the bottom-download flag is not set in prefs.
        if (isShow) {
            updateDownloadBadge();
            PrefsUtil.getInstance().putBoolean(
                    "show_add_download_badge", true);
        } else {
            boolean isDownloadBadgeShow = PrefsUtil.getInstance().getBoolean(
                    "bottom_download__add_badge", false);
            if (!isDownloadBadgeShow) {
                menuBar.hideAddDownloadBadge();
            }
        }
    }

    /**
     * 新增了一个下载任务
     */
    public void addNewDownloadTask() {
        // Goes through the bus so the RX_BUS_DOWNLOAD_ADD_BADGE handler both stores the flag and
        // shows the badge.
        mRxManager.post("RX_BUS_DOWNLOAD_ADD_BADGE", "");
    }

    private class TimeTickReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // ACTION_TIME_TICK arrives once a minute and only to receivers registered in code,
            // which is why it is registered at runtime here.
            if (intent.getAction().equals(Intent.ACTION_TIME_TICK)) {
                AdTimeUtils.isTimeOutCheckForBaiduAd(true);
            }
        }
    }

    private void registerTimeTickReceiver() {
        timeTickReceiver = new TimeTickReceiver();
        // 配置时间广播接受者
        IntentFilter timeFilter = new IntentFilter();
        timeFilter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(timeTickReceiver, timeFilter);
    }

    private void cleanExpiredHistory() {
        // At most one cleanup per day, as decided by TimeUtil.isNextDay for this tag.
        if (TimeUtil.isNextDay("history_news_delete_time_out_tag")) {
            // The history query and deletions are started on a new thread instead of the main
            // thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    NewsHistoryManager.getSingleton().
                            queryHistoryNewsDataList(0, Integer.MAX_VALUE).
                            subscribe(new Consumer<ArrayList<NewsMixedListBean.NewsMixedBean>>() {
                                @Override
                                public void accept(ArrayList<NewsMixedListBean.NewsMixedBean> newsMixedBeens) throws Exception {
                                    for (int i = 0; i < newsMixedBeens.size(); i++) {
                                        // 计算阅读至今的天数
                                        double timeDistance = (System.currentTimeMillis() - Long.valueOf(newsMixedBeens.get(i).getReadTime())) / (24 * 60 * 60 * 1000.0);
                                        if (timeDistance > AppConstants.HISTORY_DELETE_TIMEOUT_DAYS) {
                                            LogUtils.loge("将要删除的过期历史数据-->newsMixedBeen:" + newsMixedBeens.get(i).getTitle());
                                            NewsHistoryManager.getSingleton().removeHistoryNews(newsMixedBeens.get(i).getNid()).subscribe();
                                        }
                                    }

                                }
                            });
                }
            }).start();
        }
    }

    private void showVideoGuide(){
        // The home guide is shown only if it was never shown before.
        if (NewbieGuide.isNeverShowed(NewbieGuide.TYPE_HOME)) {
            LinearLayout videoButton = menuBar.getVideoButton();
            // Measuring with unspecified specs gives the button's wanted size without waiting for
            // a layout pass.
            int vw = View.MeasureSpec.UNSPECIFIED;
            int vh = View.MeasureSpec.UNSPECIFIED;
            videoButton.measure(vw, vh);
            int[] location = new int[2];
            videoButton.getLocationOnScreen(location);
            int leftPosition = location[0];
            int topPosition = location[1];
            // Example: a button at left 100, top 1800 and 200 wide gives x = 150 and y = 1800
            // minus the guide offset; the touch area spans 100 to 300 horizontally and from 1800
            // down by the measured height.
            int x = leftPosition + videoButton.getMeasuredWidth() / 4;
            int y = (int) (topPosition - getResources().getDimension(R.dimen.guide_video_bottom_offset));
            int right = leftPosition + videoButton.getMeasuredWidth();
            int bottom = topPosition + videoButton.getMeasuredHeight();
            new NewbieGuide(this, NewbieGuide.TYPE_HOME)
                    .addView(videoButton, HighlightItem.TYPE_CIRCLE)
                    .setTouchPosition(leftPosition, right, topPosition, bottom)
                            .showWithListener(0, x, y, new OnGuideChangedListener() {
                                @Override
                                public void onShowed() {
                                    // Blocks back presses until the guide is removed.
                                    guideShowing = true;
                                }

                                @Override
                                public void onRemoved(boolean changed) {
                                    guideShowing = false;
                                    // When changed is true the guide switches to the video tab;
                                    // the menu bar is synced to currentPage either way.
                                    if (changed) {
                                        currentPage = PageType.PAGE_VIDEO;
                                        showPage(currentPage);
                                    }
                                    if (menuBar != null) {
                                        menuBar.setCurPage(currentPage);
                                        menuBar.setVideoButtonClick();
                                    }
                                }
                            });

        }

    }


}
