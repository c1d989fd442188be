/*
 * Drives the home screen's news list under Robolectric, with each test starting from newProcess.
 * The screen is read through the shared Steps helpers (rows, texts, tap, pull, scroll, until), and
 * the tests check the recorded server reports, the per-channel cache kept in PrefsUtil, and the
 * intent a row starts. The offline, cache and empty-channel tests first build and destroy one
 * HomeActivity, so that a second start finds the default channel already loaded.
 */
package com.seldeno.next.news.newspage.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.database.NewsChannelDao;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.seldeno.next.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

import static com.seldeno.next.Steps.*;
import static com.seldeno.next.start.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** A channel's news list: load, tips, pull-to-refresh, load-more, cache, no-network and empty tips, rows opening the detail. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {
    /**
     * Title of the row with id n101. Tests find and tap the row by this exact text, so it must
     * match the title the list shows.
     */
    private static final String N101 = "全国多地迎来降雨 专家提醒注意防范强对流天气";

    @Before
    public void setUp() throws Exception {
        // Called before every test, so each test starts from what newProcess sets up rather than
        // from the screen a previous test left behind.
        newProcess();
    }

    @Test
    public void listLoadsWithItsTipPullRefreshesWithItsCountAndBadgeAndScrollingLoadsMore() {
        HomeActivity h = home().get();
        // The first load's tip carries the number of rows it added, so the expected text puts this
        // row count between the tip's fixed prefix and suffix.
        int first = rows(h);
        assertTrue(texts(h).contains("为您更新" + first + "条数据"));
        pull(h);
        // Pull-to-refresh finishes later, so until waits for the list to grow instead of checking
        // at once.
        until("pulled", () -> rows(h) > first);
        int pulled = rows(h);
        // The refresh tip counts only the new rows: with 20 rows at first and 30 after the pull,
        // it must read 10.
        String added = String.valueOf(pulled - first);
        assertTrue(texts(h).contains("为您更新" + added + "条数据"));
        // Scrolls in small steps, at most 30 times, and stops as soon as the tab has a badge, so a
        // badge that never appears fails the assert below instead of looping forever.
        for (int i = 0; i < 30 && badge(h.findViewById(R.id.btn_news)) == null; i++) scroll(h, 30);
        assertEquals(added, badge(h.findViewById(R.id.btn_news))); // scrolling past the refreshed rows badges the news tab
        // A long scroll reaches the end of the list, which starts load-more; until waits for more
        // rows than the pull left.
        scroll(h, 5000);
        until("more", () -> rows(h) > pulled);
    }

    @Test
    public void rowOpensTheDetailWithItsExtrasSendsReportsAndGreysOut() throws Exception {
        HomeActivity h = home().get();
        // Both counts are taken before the tap, so the later check expects exactly one new click
        // report and one new page report, whatever earlier loads sent.
        int clicks = reports("GET Flow/NewsFlowReport?Type=1&ActionType=3&Number=1&Content=n101").size();
        int pages = reports("POST news/report").size();
        tap(h, N101);
        // The row starts a separate activity, so the intent is read from the activity's shadow.
        Intent detail = shadowOf(h).getNextStartedActivity();
        assertEquals(WebSearchActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getBooleanExtra("FromHomeNews", false));
        assertTrue(detail.getStringExtra("webUrl").endsWith("/page/n101.html"));
        assertEquals("n101", ((NewsMixedBean) detail.getSerializableExtra("to_detail_news_bean")).getNid());
        // The reports arrive after the tap returns, so they are polled rather than asserted at
        // once.
        until("reports", () -> count("GET Flow/NewsFlowReport?Type=1&ActionType=3&Number=1&Content=n101") == clicks + 1
                && count("POST news/report") == pages + 1);
        // Advances the main looper by 600 ms, so any delayed update of the read row has run before
        // its colour is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        TextView title = (TextView) find(h.getWindow().getDecorView(), N101);
        assertEquals(ContextCompat.getColor(h, R.color.alpha_20_black), title.getCurrentTextColor());
    }

    /**
     * Used inside until lambdas, which re-read the report list on every poll.
     */
    private static int count(String prefix) {
        return reports(prefix).size();
    }

    @Test
    public void offlineShowsTheCachedPageAndNoNetworkTipsAndAnEmptyPageReloadsWhenTheNetworkReturns() {
        // The first start and full teardown let the default channel load and write its cache
        // before the network is cut.
        home().pause().stop().destroy();
        // The cache key is the fixed prefix plus the channel key, here youlike. The value is kept
        // so the test can prove that the offline pull leaves it unchanged.
        String cached = PrefsUtil.getInstance().getString("news_cache_key" + "youlike");
        // network(-1) takes the device offline. The sticky broadcast is already in place when the
        // next activity registers, so that activity sees the offline state from the start.
        network(-1);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        until("cached rows", () -> rows(h) > 0 && texts(h).contains(N101));
        pull(h);
        until("no-network tip", () -> texts(h).contains("网络已断开，请检查网络"));
        assertEquals(cached, PrefsUtil.getInstance().getString("news_cache_key" + "youlike"));
        tap(h, "热点"); // never loaded: nothing cached
        // The tip and zero rows together tell the empty page apart from the cached page above.
        until("no-network tip", () -> texts(h).contains("网络已断开，请检查网络") && rows(h) == 0);
        // This pull fails offline. The lines after it check that the returning network reloads the
        // empty page without another pull.
        pull(h);
        // A plain broadcast this time: only the running activity's receiver gets it.
        network(ConnectivityManager.TYPE_MOBILE);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until("热点 rows", () -> texts(h).contains("央视网"));
        // tipBar finds the bar through the given fragment tag and class. It must hold a single
        // text, the update tip of the reload.
        List<String> bar = texts(tipBar(h, "newsParentFragment", NewsFragment.class));
        assertTrue(bar.toString(), bar.size() == 1 && bar.get(0).startsWith("为您更新")); // the reload's tip, not loading dots
    }

    @Test
    public void aCachedCategoryRefreshesByItselfOnlyOnItsFirstVisit() {
        home().pause().stop().destroy();
        // Second start on a cached default channel.
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        until("cached rows", () -> rows(h) > 0);
        int cached = rows(h);
        tap(h, "热点"); // its own first visit loads it
        until("热点 rows", () -> texts(h).contains("央视网"));
        tap(h, "推荐");
        // Going back to the first channel leaves exactly the cached rows, so no second automatic
        // refresh ran.
        assertEquals(cached, rows(h));
        // The flag reads true when it is absent, so false shows that the first visit wrote it.
        assertFalse(PrefsUtil.getInstance().getBoolean("redian_first_load", true));
    }

    @Test
    public void aChannelWithoutNewsShowsTheNoNewsTip() {
        home().pause().stop().destroy();
        // Done between the two activities, so the second start builds its tabs from the changed
        // table.
        NewsChannelDao.getInstance().updateSelected(NewsChannelDao.getInstance().queryChannels(false).get(4), true, 2); // 军事
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        until("tabs", () -> texts(h).contains("军事"));
        tap(h, "军事");
        until("no-news tip", () -> texts(h).contains("暂时没有新内容"));
        // The no-news tip comes with an empty list, not with stale rows.
        assertEquals(0, rows(h));
    }
}
