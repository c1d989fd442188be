/*
 * Checks the search panel's default page: hot-search rows and their marks, hot news rows opening
 * the detail page, the search history list, loading after the network returns, and the timed
 * refresh of hot searches. The refresh test replaces RxJava's clock with the TestScheduler from
 * useClock, and dropClock resets the RxJava plugins after every test so the next test has its
 * normal schedulers again. Only the tests that need an empty history or a network change call
 * newProcess.
 */
package com.seldeno.next.search.searcher.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.seldeno.next.ui.HomeActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import static com.seldeno.next.Steps.*;
import static com.seldeno.next.start.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The panel's default page: search history, hot searches, hot news. */
@RunWith(RobolectricTestRunner.class)
public class SearchDefaultPageTest {

    @After
    public void dropClock() {
        RxJavaPlugins.reset();
    }

    @Test
    public void showsHotSearchesWithTheirMarksAndHotNewsThatOpenTheDetailPage() throws Exception {
        HomeActivity home = openPanel();
        RecyclerView hot = home.findViewById(R.id.hot_search_recycler), news = home.findViewById(R.id.hot_news_recycler);
        until("hot searches and news", () -> rows(hot).size() == 6 && rows(news).size() > 0);
        // rows joins a row's texts with bars, so the first row reads rank, word and description.
        assertEquals("1.|世界杯|赛程与直播", rows(hot).get(0));
        // One entry per word: the resource of its mark, or empty where the row must show no mark.
        int[][] marks = {{R.mipmap.icon_hot}, {R.mipmap.icon_new}, {}, {R.mipmap.icon_recommend}};
        String[] words = {"世界杯", "高考", "天气预报", "王者荣耀"};
        for (int i = 0; i < 4; i++) {
            ImageView mark = row(hot, words[i]).findViewById(R.id.hot_search_item_icon);
            // The word is the failure message, so a wrong row is named.
            assertEquals(words[i], marks[i].length > 0, mark.getVisibility() == View.VISIBLE);
            // The mark must come from the expected mipmap, not just be visible.
            if (marks[i].length > 0) assertEquals(marks[i][0], shadowOf(mark.getDrawable()).getCreatedFromResId());
        }
        // The row at child index 2 is the one tapped; its title is read first so it can be
        // compared with the bean passed on.
        View first = news.getChildAt(2);
        String title = ((TextView) first.findViewById(R.id.news_title_tv)).getText().toString();
        first.findViewById(R.id.layout_root).performClick();
        Intent detail = started(home, WebSearchActivity.class);
        // Any local page id is accepted; only the form of the url is checked.
        assertTrue(detail.getStringExtra("webUrl").matches("http://127.0.0.1:\\d+/page/n\\d+.html"));
        assertEquals(title, ((com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean) detail.getSerializableExtra("to_detail_news_bean")).getTitle());
    }

    @Test
    public void historyNewestFirstFourUntilTitleTappedLongPressDeletesClearAllAsksFirst() throws Exception {
        newProcess();
        ActivityController<HomeActivity> c = panel();
        HomeActivity home = c.get();
        // Six searches with one repeat: the repeated word moves to the front instead of being
        // listed twice.
        for (String w : new String[]{"一", "二", "三", "四", "五", "二"}) {
            type(home, w);
            home.findViewById(R.id.search_btn).performClick();
        }
        // Empties the box so the panel shows the default page again.
        type(home, "");
        // Pausing and resuming reloads the history before it is read.
        c.pause().resume();
        RecyclerView history = home.findViewById(R.id.history_recycler);
        // Newest first, and only four entries while the list is folded, so the oldest is hidden.
        until("history", () -> rows(history).equals(Arrays.asList("二", "五", "四", "三")));
        // Tapping the title unfolds the list to all five entries.
        home.findViewById(R.id.history_title_layout).performClick();
        assertEquals(Arrays.asList("二", "五", "四", "三", "一"), rows(history));
        // A long press removes only that entry.
        row(history, "四").findViewById(R.id.search_history_item_tv).performLongClick();
        assertEquals(Arrays.asList("二", "五", "三", "一"), rows(history));

        // Clear-all first opens a dialog; the list stays shown until its confirm button is
        // pressed.
        home.findViewById(R.id.clear_history_img).performClick();
        TextView ask = ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_content);
        assertEquals(home.getString(R.string.clear_tips_content), ask.getText().toString());
        assertTrue(history.isShown());
        ShadowDialog.getLatestDialog().findViewById(R.id.lib_dialog_confirm).performClick();
        assertFalse(history.isShown());
        c.pause().resume();
        // The condition holds from the start, so the only effect of this step is whatever until
        // does before its first check.
        until("a reload", () -> true);
        // The list stays hidden after the reload, so the clearing was stored and not only drawn.
        assertFalse(history.isShown());
    }

    @Test
    public void emptyListsLoadWhenTheNetworkReturnsWhilePausedAndOnResume() throws Exception {
        newProcess();
        // Offline before the panel is built, so both lists start empty.
        network(-1);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ActivityController<HomeActivity> c = panel();
        RecyclerView hot = c.get().findViewById(R.id.hot_search_recycler), news = c.get().findViewById(R.id.hot_news_recycler);
        // The network returns while the panel is paused: hot news loads then, and hot searches
        // wait until resume.
        c.pause();
        network(ConnectivityManager.TYPE_MOBILE);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until("hot news", () -> rows(news).size() > 0);
        assertEquals(0, rows(hot).size());
        c.resume();
        until("hot searches", () -> rows(hot).size() == 6);
    }

    @Test
    public void hotSearchesAreFetchedAgainEveryFifteenMinutes() throws Exception {
        // The refresh period is counted on the returned TestScheduler, so the fifteen minutes pass
        // only when the test advances that clock.
        TestScheduler clock = useClock();
        HomeActivity home = panel().get();
        RecyclerView hot = home.findViewById(R.id.hot_search_recycler);
        until("hot searches", () -> rows(hot).size() == 6);
        // A one-element array, because the anonymous observer cannot assign to a local int.
        int[] refreshed = {0};
        hot.getAdapter().registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                refreshed[0]++;
            }
        });
        // One second short of fifteen minutes, that is 899 seconds.
        clock.advanceTimeBy(15 * 60 - 1, TimeUnit.SECONDS);
        long t = System.currentTimeMillis();
        // Waits 300 ms of real time, so a refresh that had fired would have reached the adapter
        // before the zero check.
        until("time for an answer", () -> System.currentTimeMillis() - t > 300);
        assertEquals(0, refreshed[0]);
        // The last second completes the 900 seconds and must trigger exactly one refresh.
        clock.advanceTimeBy(1, TimeUnit.SECONDS);
        until("the refresh", () -> refreshed[0] == 1);
        // A further fifteen minutes gives the second refresh, so the refresh repeats and does not
        // fire only once.
        clock.advanceTimeBy(15, TimeUnit.MINUTES);
        until("the next refresh", () -> refreshed[0] == 2);
    }
}
