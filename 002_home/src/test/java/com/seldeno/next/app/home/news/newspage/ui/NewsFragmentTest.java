/*
 * Tests the home screen's news area: one tab per channel marked mine, each with a paged list of
 * that channel's news. Rows choose their layout by how many images an item has, and a tap opens
 * the article in the web screen. Pull-to-refresh works only once the home header is collapsed by
 * an upward drag. Load-more stops at the first empty page, and a failure in either leaves
 * load-more on the page it had reached. The helpers look into the pager's fragments, whose views
 * exist only after those pages have been created.
 */
package com.seldeno.next.app.home.news.newspage.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.widget.TextView;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.search.db.SearchDao;
import com.seldeno.next.app.home.search.web.ui.WebSearchActivity;
import com.seldeno.next.app.home.ui.SearchMainActivity;
import com.seldeno.next.bean.NewsChannelBean;
import com.seldeno.next.irecyclerview.IRecyclerView;
import com.seldeno.next.start.Backend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.seldeno.next.app.home.HomeSteps.*;
import static com.seldeno.next.start.Device.network;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news tabs and their pages: rows, pull-to-refresh and load-more. */
@RunWith(RobolectricTestRunner.class)
public class NewsFragmentTest {

    private static IRecyclerView list(SearchMainActivity home, int page) {
        // The pager adapter's fragment for the page gives the list; null is returned while that
        // fragment has no view, which the waits below allow for.
        FragmentPagerAdapter pages = (FragmentPagerAdapter) home.mNewsViewpager.getAdapter();
        View view = pages.getItem(page).getView();
        return view == null ? null : (IRecyclerView) view.findViewById(R.id.news_recycler);
    }

    /** The row of the i-th news item (the list's first two rows are its headers). */
    private static View row(IRecyclerView list, int i) {
        // A row that is not bound gives no view holder, so callers wait for position 2 before
        // using this.
        return list.findViewHolderForAdapterPosition(i + 2).itemView;
    }

    /** The loading tip over a page's list. */
    private static View tip(SearchMainActivity home, int page) {
        return ((FragmentPagerAdapter) home.mNewsViewpager.getAdapter()).getItem(page).getView().findViewById(R.id.loadedTip);
    }

    private static String title(View row) {
        TextView title = (TextView) row.findViewById(R.id.news_summary_title_tv);
        // Null when the row has no title view.
        return title == null ? null : title.getText().toString();
    }

    @Test
    public void eachMineChannelHasAPageOfItsNewsWithRowsByImageCount() throws Exception {
        final SearchMainActivity home = openHome();
        // the stored channels: only the fixed ones are "mine" at first
        assertEquals(Arrays.asList("推荐", "热点"), tabs(home));
        IRecyclerView list = list(home, 0);
        // The first three items cover the three layouts: a single-photo view, a layout with a
        // right-hand photo for three images, and no photo views at all.
        assertEquals("全国多地迎来降雨 专家提醒注意防范强对流天气", title(row(list, 0)));
        assertNotNull(row(list, 0).findViewById(R.id.news_summary_photo_iv));       // one image
        assertNotNull(row(list, 1).findViewById(R.id.news_summary_photo_iv_right)); // three
        assertNull(row(list, 2).findViewById(R.id.news_summary_photo_iv));          // none
        assertNull(row(list, 2).findViewById(R.id.news_summary_photo_iv_left));
        // The tap opens WebSearchActivity with webUrl set to the backend's page/n101.html.
        tap(row(list, 0));
        Intent page = shadowOf(home).getNextStartedActivity();
        assertEquals(WebSearchActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(Backend.start().getBaseUrl() + "page/n101.html", page.getStringExtra("webUrl"));
        // Selecting tab 1 creates the 热点 page. The wait allows for its list not existing yet and
        // its first row not being bound.
        home.mTabLayout.getTabAt(1).select();
        until("热点's news", () -> list(home, 1) != null && list(home, 1).findViewHolderForAdapterPosition(2) != null
                && "世界杯开幕在即 球迷观赛攻略出炉".equals(title(row(list(home, 1), 0))));
    }

    @Test
    public void pullToRefreshWorksOnlyWithTheHeaderCollapsed() throws Exception {
        SearchMainActivity home = openHome();
        final View refreshRow = (View) list(home, 0).getRefreshHeaderView().getParent();
        // A downward drag from y 10 to 120 while the header is expanded must leave the refresh row
        // at height 0.
        drag(home.mNewsViewpager, 100, 10, 100, 120, 0);
        assertEquals(0, refreshRow.getLayoutParams().height);
        drag(home.mNewsViewpager, 100, 125, 100, 5, 0); // collapses the header
        drag(home.mNewsViewpager, 100, 10, 100, 200, 0);
        // With the header collapsed, a longer pull opens the refresh row, and it shrinks back to 0
        // once the refresh completes.
        assertTrue(refreshRow.getLayoutParams().height > 0);
        until("the refreshed page", () -> refreshRow.getLayoutParams().height == 0);
    }

    @Test
    public void loadMoreAsksForTheNextPageAndEndsAtAnEmptyOne() throws Exception {
        SearchMainActivity home = openHome();
        final IRecyclerView list = list(home, 0);
        final View end = list.getLoadMoreFooterView().findViewById(com.seldeno.next.common.R.id.lib_footer_the_end);
        drag(home.mNewsViewpager, 100, 125, 100, 5, 0); // collapses the header
        // An upward drag from y 280 to 20 reaches the list's end and triggers load-more.
        drag(home.mNewsViewpager, 100, 280, 100, 20, 0);
        until("the end footer", () -> end.isShown());
        // page 0's three rows once: the next page asked was 1, and it was empty
        assertEquals(3, list.getAdapter().getItemCount() - 3);
        // Scrolling back down and up again asks once more, and the count must stay at 3, so
        // nothing is appended after the end.
        drag(home.mNewsViewpager, 100, 20, 100, 280, 0);
        drag(home.mNewsViewpager, 100, 280, 100, 20, 0);
        until("the end footer", () -> end.isShown());
        assertEquals(3, list.getAdapter().getItemCount() - 3);
    }

    @Test
    public void pullToRefreshEndsOnAPageThatStaysEmpty() throws Exception {
        final SearchMainActivity home = openHome();
        // Stores 军事 as a selected channel at position 2, as the channel manager would, then tells
        // the pager to rebuild its tabs.
        NewsChannelBean.ChannelBean junshi = new NewsChannelBean.ChannelBean();
        junshi.setCategory("junshi"); // 军事 has no news
        SearchDao.getSingleton().updateChannelList(junshi, true, 2); // added as the channel manager adds it
        home.mNewsViewpager.notifyChannelChanged();
        until("军事's tab", () -> tabs(home).equals(Arrays.asList("推荐", "热点", "军事")));
        home.mNewsViewpager.setCurrentItem(2, false); // where tapping 军事's tab ends (its smooth scroll runs no frames here)
        // The tip must first appear and then go, proving that the page's load ran and finished
        // even though it found no news.
        until("军事's page loading", () -> list(home, 2) != null && tip(home, 2).getVisibility() == View.VISIBLE);
        until("军事's page loaded", () -> tip(home, 2).getVisibility() == View.GONE);
        drag(home.mNewsViewpager, 100, 125, 100, 5, 0); // collapses the header
        final View refreshRow = (View) list(home, 2).getRefreshHeaderView().getParent();
        drag(home.mNewsViewpager, 100, 10, 100, 200, 0);
        assertTrue(refreshRow.getLayoutParams().height > 0);
        // A refresh on this empty page must still close its header instead of spinning forever.
        until("the refresh ended", () -> refreshRow.getLayoutParams().height == 0);
    }

    @Test
    public void aFailedRefreshOrLoadMoreEndsItsSpinnerAndLoadMoreGoesOnWhereItWas() throws Exception {
        SearchMainActivity home = openHome();
        final IRecyclerView list = list(home, 0);
        final View refreshRow = (View) list.getRefreshHeaderView().getParent();
        final View error = list.getLoadMoreFooterView().findViewById(com.seldeno.next.common.R.id.lib_footer_error);
        final View end = list.getLoadMoreFooterView().findViewById(com.seldeno.next.common.R.id.lib_footer_the_end);
        drag(home.mNewsViewpager, 100, 125, 100, 5, 0); // collapses the header
        // With no network, the refresh must still close its header, and load-more must show the
        // error footer.
        network(-1);
        drag(home.mNewsViewpager, 100, 10, 100, 200, 0);
        assertTrue(refreshRow.getLayoutParams().height > 0);
        until("the failed refresh ended", () -> refreshRow.getLayoutParams().height == 0);
        drag(home.mNewsViewpager, 100, 280, 100, 20, 0);
        until("the failed load-more shown", () -> error.isShown());
        // Once the mobile network is back, scrolling down and up again retries load-more, which
        // then reaches the end footer.
        network(ConnectivityManager.TYPE_MOBILE);
        drag(home.mNewsViewpager, 100, 20, 100, 280, 0);
        drag(home.mNewsViewpager, 100, 280, 100, 20, 0);
        until("the end footer", () -> end.isShown());
        // page 0's three rows once: the next page asked was still 1
        assertEquals(3, list.getAdapter().getItemCount() - 3);
    }
}
