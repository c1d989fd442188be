/*
 * Runs the mine tab's collection and reading-history lists under Robolectric. Records go in
 * through NewsHistoryManager, and the list is opened by tapping a mine-tab row. A list row is then
 * tapped to open WebSearchActivity, and the tests check that the still-living list has reloaded
 * once the detail page is left. Both open and tap check the started intent's extras, then build
 * the next activity from that same intent, so each screen gets exactly what the app passed.
 */
package com.seldeno.next.collect.ui;

import android.content.Intent;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.database.NewsHistoryManager;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.seldeno.next.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static com.seldeno.next.Steps.*;
import static org.junit.Assert.*;

/** Collections and reading history, opened from the mine tab. */
@RunWith(RobolectricTestRunner.class)
public class CollectionHistoryActivityTest {
    /**
     * Two titles whose order on screen proves newest-first sorting; both tests insert RAIN before
     * EXAM.
     */
    private static final String RAIN = "全国多地迎来降雨 专家提醒注意防范强对流天气", EXAM = "高考倒计时一周 考生这样调整作息最科学";

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    /** The program started, the mine tab shown and the row with this id tapped; the list screen it opens. */
    private static CollectionHistoryActivity open(int rowId, int type) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_mine).performClick();
        await("mine tab", () -> (View) home.findViewById(rowId)).performClick();
        Intent intent = started(home, CollectionHistoryActivity.class);
        // The extra defaults to 0 when absent, so a missing type fails the check rather than
        // passing silently.
        assertEquals(type, intent.getIntExtra("mine_to_collect_history_type", 0));
        return Robolectric.buildActivity(CollectionHistoryActivity.class, intent).setup().get();
    }

    private static WebSearchActivity tap(CollectionHistoryActivity list, String title) {
        ((View) row(laid(list), title, R.id.tv_collect_history_title).getParent()).performClick();
        Intent intent = started(list, WebSearchActivity.class);
        assertTrue(intent.getBooleanExtra("collect_history_to_detail", false));
        WebSearchActivity web = Robolectric.buildActivity(WebSearchActivity.class, intent).setup().get();
        // The detail page counts as loaded once this title-bar button becomes visible; the callers
        // act on the page only after that.
        until("page loaded", () -> web.findViewById(R.id.lib_ntb_right_second).getVisibility() == View.VISIBLE);
        return web;
    }

    @Test
    public void collectionsNewestFirstRowOpensDetailUncollectRefreshesList() throws Exception {
        // blockingFirst makes each insert finish before the list opens, so the list's first query
        // already sees both records.
        NewsHistoryManager.getSingleton().insertCollectNews(news("n101", RAIN)).blockingFirst();
        NewsHistoryManager.getSingleton().insertCollectNews(news("n102", EXAM)).blockingFirst();
        CollectionHistoryActivity list = open(R.id.rl_collect, 31025);
        until("rows", () -> texts(laid(list)).contains(RAIN));
        List<String> shown = texts(laid(list));
        assertTrue(shown.contains("我的收藏"));
        // EXAM was inserted second, so newest first puts its row above RAIN's.
        assertTrue(shown.indexOf(EXAM) < shown.indexOf(RAIN));
        WebSearchActivity web = tap(list, EXAM);
        choose(web, "取消收藏");
        toast("已取消收藏");
        web.onBackPressed();
        assertTrue(web.isFinishing());
        // The list activity outlives the finished detail page, so EXAM leaving it shows the list
        // reloaded when the user came back.
        until("list refreshed", () -> !texts(laid(list)).contains(EXAM));
        assertTrue(texts(laid(list)).contains(RAIN));
    }

    @Test
    public void historyNewestFirstEmptyViewAndRefreshOnReturn() throws Exception {
        CollectionHistoryActivity empty = open(R.id.rl_history, 31026);
        until("empty view", () -> texts(laid(empty)).contains("还没有阅读记录"));
        NewsHistoryManager.getSingleton().insertHistoryNews(news("n101", RAIN)).blockingFirst();
        // The pause keeps the two history records from being made in the same millisecond, so
        // their newest-first order is defined.
        Thread.sleep(5);
        NewsHistoryManager.getSingleton().insertHistoryNews(news("n102", EXAM)).blockingFirst();
        CollectionHistoryActivity list = open(R.id.rl_history, 31026);
        until("rows", () -> texts(laid(list)).contains(RAIN));
        assertTrue(texts(laid(list)).indexOf(EXAM) < texts(laid(list)).indexOf(RAIN));
        // Reading RAIN again makes it the newest history entry, so the same list must reorder with
        // RAIN above EXAM.
        tap(list, RAIN).onBackPressed();
        until("reread item first", () -> texts(laid(list)).indexOf(RAIN) < texts(laid(list)).indexOf(EXAM));
    }
}
