/*
 * Exercises the web detail activity end to end under Robolectric, each test starting from
 * newProcess(). The activity is opened either by tapping a home news row or from a hand-built
 * intent whose extras (webUrl, the From* flags, flagNoAd, the news bean) choose its behaviour.
 * Pages come from Backend's base URL, and a page counts as loaded once the title bar's second
 * right button is visible. Results are read from the more menu, toasts, the clipboard, the share
 * board dialog, the news history database and the next activity started.
 */
package com.seldeno.next.search.web.ui;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.constants.AppConstants;
import com.seldeno.next.database.NewsHistoryManager;
import com.seldeno.next.download.ui.DownloadManagerActivity;
import com.seldeno.next.start.Backend;
import com.seldeno.next.ui.HomeActivity;
import com.seldeno.next.ui.MainActivity;
import com.seldeno.next.ui.init.contract.InitContract;
import com.seldeno.next.ui.init.model.InitModel;
import com.seldeno.next.ui.init.presenter.InitPresenter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

import static com.seldeno.next.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The detail page: opening, loading, history, back; the more menu; share; web downloads. */
@RunWith(RobolectricTestRunner.class)
public class WebSearchActivityTest {
    /**
     * Title of the first home news row and of page n101; it finds the row to tap and is compared
     * with the stored history entry and the page title.
     */
    private static final String TITLE = "全国多地迎来降雨 专家提醒注意防范强对流天气";
    /**
     * Kept in a field so the download test can read the badge on the home it built earlier.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    /** The program started, the first news row tapped, its detail page built and loaded. */
    private WebSearchActivity openNews() {
        // Home must be built first, because tapping its row is what starts the detail activity;
        // started() returns that intent, which is then built into a WebSearchActivity.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await("news row", () -> row(laid(home), TITLE, R.id.layout_root)).performClick();
        WebSearchActivity web = Robolectric.buildActivity(WebSearchActivity.class, started(home, WebSearchActivity.class)).setup().get();
        return loaded(web);
    }

    private static WebSearchActivity loaded(WebSearchActivity web) {
        // The second right title-bar button becoming visible is the only load signal used, so
        // every test that reads the menu or the page waits here first.
        until("page loaded", () -> web.findViewById(R.id.lib_ntb_right_second).getVisibility() == View.VISIBLE);
        return web;
    }

    /**
     * setClass only fills in the component and keeps the caller's extras, so any intent can be
     * passed without naming the activity.
     */
    private static WebSearchActivity open(Intent intent) {
        return Robolectric.buildActivity(WebSearchActivity.class, intent.setClass(RuntimeEnvironment.getApplication(), WebSearchActivity.class)).setup().get();
    }

    @Test
    public void newsRowOpensPageRecordsHistoryBackGoesHome() throws Exception {
        WebSearchActivity web = openNews();
        // A row tapped on home marks the intent as coming from home news, which decides where back
        // leads.
        assertTrue(web.getIntent().getBooleanExtra("FromHomeNews", false));
        assertEquals(View.GONE, web.findViewById(R.id.webview_progress).getVisibility());
        // The history write finishes after the page opens, so the count is polled; exactly one
        // entry means the open was recorded once.
        until("history", () -> NewsHistoryManager.getSingleton().queryHistoryNewsDataList(0, 9).blockingFirst().size() == 1);
        assertEquals(TITLE, NewsHistoryManager.getSingleton().queryHistoryNewsDataList(0, 9).blockingFirst().get(0).getTitle());
        // The title bar's back button leaves the page: it starts home and finishes the activity.
        web.findViewById(R.id.lib_ntb_back).performClick();
        started(web, HomeActivity.class);
        assertTrue(web.isFinishing());
    }

    @Test
    public void moreMenuCollectsUncollectsAndCopiesTheLink() throws Exception {
        WebSearchActivity web = openNews();
        // The collect item is offered because n101 is not collected yet; after collecting, the
        // same item reads as uncollect.
        assertEquals(Arrays.asList("分享", "收藏", "刷新", "复制链接"), menu(web));
        choose(web, "收藏");
        toast("收藏成功");
        // n101 is the page's news id, so the collected state is checked in the database as well as
        // through the toast.
        assertTrue(NewsHistoryManager.getSingleton().isNewsCollected("n101").blockingFirst());
        choose(web, "取消收藏");
        toast("已取消收藏");
        assertFalse(NewsHistoryManager.getSingleton().isNewsCollected("n101").blockingFirst());
        choose(web, "复制链接");
        toast("链接已复制到剪贴板");
        ClipboardManager clip = (ClipboardManager) web.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the page address under the backend base URL.
        assertEquals(Backend.start().getBaseUrl() + "page/n101.html", clip.getText().toString());
    }

    @Test
    public void shareBoardSharesThePageOrSaysTheAppIsMissing() throws Exception {
        WebSearchActivity web = openNews();
        choose(web, "分享");
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The board offers four share targets in a fixed order; the items are compared as strings.
        assertEquals(Arrays.asList("微信朋友圈", "微信", "QQ", "QQ空间"), Arrays.asList(Arrays.stream(board.getItems()).map(Object::toString).toArray()));
        // The second target's client is not installed, so choosing it only shows a tip asking to
        // install it.
        board.clickOnItem(1);
        toast("请先安装微信客户端");
        // A PackageInfo with only the package name set is enough for the fourth target to count as
        // installed, and sharing then reports success.
        PackageInfo qq = new PackageInfo();
        qq.packageName = "com.tencent.mobileqq";
        shadowOf(web.getPackageManager()).installPackage(qq);
        choose(web, "分享");
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        toast("分享成功");
    }

    @Test
    public void apkLinkDownloadsWithBadgeAndShowsInDownloadManager() throws Exception {
        // Home is built first so the download badge on its mine icon can be observed.
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // A webUrl ending in .apk is downloaded instead of being shown, and the toast names the
        // package.
        WebSearchActivity web = open(new Intent().putExtra("FromHotWords", true)
                .putExtra("webUrl", Backend.start().getBaseUrl() + "files/com.taobao.taobao.apk"));
        toast("com.taobao.taobao 开始下载");
        // An empty badge text means a badge shown without a count; null would mean no badge.
        until("badge", () -> "".equals(badge(home.findViewById(R.id.img_mine))));
        assertTrue(PrefsUtil.getInstance().getBoolean("show_add_download_badge", false));
        // The start of a web download is reported with type=2.
        report("GET Report/ReportApp", "type=2");
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        // The download manager lists the package, and its action reads install once the file is
        // complete.
        until("download row", () -> texts(laid(manager)).contains("com.taobao.taobao"));
        assertTrue(texts(laid(manager)).contains("安装"));
    }

    @Test
    public void backGoesThroughPageHistoryThenToWhereItCameFrom() throws Exception {
        String base = Backend.start().getBaseUrl();
        WebSearchActivity web = loaded(open(new Intent().putExtra("FromSearch", true).putExtra("webUrl", base + "page/n101.html")));
        // The page's WebView is the first child of the container, so it can be driven directly to
        // build a page history.
        com.tencent.smtt.sdk.WebView page = (com.tencent.smtt.sdk.WebView) ((android.view.ViewGroup) web.findViewById(R.id.webview_container)).getChildAt(0);
        page.loadUrl(base + "page/n102.html");
        // Titles are checked by prefix; n102's title begins with the expected text.
        until("second page", () -> page.getTitle().startsWith("高考"));
        // With page history left, back goes back in the WebView and keeps the activity.
        web.onBackPressed();
        until("first page again", () -> page.getTitle().equals(TITLE));
        assertFalse(web.isFinishing());
        // With no page history left, back leaves according to the origin extra; FromSearch leads
        // to home.
        web.onBackPressed();
        started(web, HomeActivity.class);
        String shell = HomeActivity.class.getName(), splash = MainActivity.class.getName();
        // Each pair is an origin extra and the activity back should start: home for FromHomeNews,
        // the splash MainActivity for fromUM and fromUMN, and none for FromHotWords.
        String[][] targets = {{"FromHomeNews", shell}, {"fromUM", splash}, {"fromUMN", splash}, {"FromHotWords", null}};
        for (String[] t : targets) {
            // fromUMN is read as a string, so it gets the value "1"; the other origins are boolean
            // extras.
            Intent intent = t[0].equals("fromUMN") ? new Intent().putExtra("fromUMN", "1") : new Intent().putExtra(t[0], true);
            // Each of these gets flagNoAd and no webUrl, so only the origin extra differs between
            // them.
            WebSearchActivity w = open(intent.putExtra("flagNoAd", true));
            w.onBackPressed();
            Intent next = shadowOf(w).getNextStartedActivity();
            // The origin name is the failure message, so a failing case names its row.
            assertEquals(t[0], t[1], next == null ? null : next.getComponent().getClassName());
            assertTrue(w.isFinishing());
        }
        // fromUMN set to "0" does not lead back anywhere: back starts no activity.
        WebSearchActivity other = open(new Intent().putExtra("fromUMN", "0"));
        other.onBackPressed();
        assertNull(shadowOf(other).getNextStartedActivity());
    }

    @Test
    public void onlyHttpUrlsLoadAFailedPageKeepsItsTipAndASlowPageGetsTheTipAfterSevenSeconds() throws Exception {
        // An ftp address is refused before loading: the container stays hidden and the tip shows a
        // bad-address message, and tapping that tip toasts instead of retrying.
        WebSearchActivity bad = open(new Intent().putExtra("webUrl", "ftp://127.0.0.1/a.html"));
        assertTrue(texts(laid(bad)).contains("网址有误，无法打开"));
        assertEquals(View.GONE, bad.findViewById(R.id.webview_container).getVisibility());
        bad.findViewById(R.id.loadedTip).performClick();
        toast("网址格式有误，无法打开");

        // A refused connection on port 1 makes the load fail, and loaded() still returns, so the
        // title button also shows after a failed load; the tip then offers a retry.
        WebSearchActivity failed = loaded(open(new Intent().putExtra("webUrl", "http://127.0.0.1:1/a.html"))); // nothing answers there
        assertTrue(texts(laid(failed)).contains("网页加载失败，点击重试"));
        assertEquals(View.GONE, failed.findViewById(R.id.webview_container).getVisibility());

        // The bound socket is never accepted from, so the load never gets an answer and stays
        // slow; try-with-resources closes the socket after the checks.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            WebSearchActivity slow = open(new Intent().putExtra("webUrl", "http://127.0.0.1:" + silent.getLocalPort() + "/slow.html"));
            // Main-looper time is advanced by hand: the slow-network tip is absent at 6.9 s and
            // present at 7.1 s, pinning its threshold at 7 s.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(6900));
            assertFalse(texts(laid(slow)).contains("当前网络不佳，请耐心等待"));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            assertTrue(texts(laid(slow)).contains("当前网络不佳，请耐心等待"));
        }
    }

    @Test
    public void menuItemsFollowCollectedNewsAndShareSwitch() throws Exception {
        String base = Backend.start().getBaseUrl();
        // The share item depends on this switch, which the start-up switch request turns on; the
        // test waits for it before opening any page.
        until("share switch from the start", () -> PrefsUtil.getInstance().getBoolean(AppConstants.SP_UMSHARE_SWITCH_TAG_KEY, false));
        // A page opened without a news bean gets no collect item.
        assertEquals(Arrays.asList("分享", "刷新", "复制链接"), menu(loaded(open(new Intent().putExtra("webUrl", base + "page/n101.html")))));
        // Collecting n102 first and passing the same bean makes the menu offer uncollect.
        NewsHistoryManager.getSingleton().insertCollectNews(news("n102", "高考")).blockingFirst();
        WebSearchActivity web = loaded(open(new Intent().putExtra("webUrl", base + "page/n102.html").putExtra("to_detail_news_bean", news("n102", "高考"))));
        assertEquals(Arrays.asList("分享", "取消收藏", "刷新", "复制链接"), menu(web));

        // a switch answer with umeng_share 0 (the stand-in's for home's package) takes the item away
        InitPresenter switches = new InitPresenter();
        // The presenter is built by hand: its context is set directly, and an empty view is enough
        // because only the switch value written to prefs is checked.
        switches.mContext = RuntimeEnvironment.getApplication();
        switches.setVM(new InitContract.View() {
        }, new InitModel());
        switches.requestSwitchState("com.seldeno.next.app.home");
        until("share switch off", () -> !PrefsUtil.getInstance().getBoolean(AppConstants.SP_UMSHARE_SWITCH_TAG_KEY, true));
        // With the share switch off, the share item is removed too, leaving refresh and copy link.
        assertEquals(Arrays.asList("刷新", "复制链接"), menu(loaded(open(new Intent().putExtra("webUrl", base + "page/n101.html")))));
    }
}
