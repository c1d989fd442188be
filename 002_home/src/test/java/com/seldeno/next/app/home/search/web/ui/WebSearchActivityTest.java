/*
 * Tests WebSearchActivity, whose page is a com.tencent.smtt.sdk WebView. It covers loading backend
 * pages, going back through the bottom bar, going forward with a fast swipe, refreshing, and
 * leaving for home. It also checks the tips for a non-HTTP URL and for no network, and the search
 * box reopening the search. Each test opens the activity with open(), which fills web and page;
 * the other helpers read those two fields.
 */
package com.seldeno.next.app.home.search.web.ui;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.ui.SearchBarActivity;
import com.seldeno.next.app.home.ui.SearchMainActivity;
import com.seldeno.next.start.Backend;
import com.tencent.smtt.sdk.WebView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import static com.seldeno.next.app.home.HomeSteps.*;
import static com.seldeno.next.start.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The web page on the X5 stand-in: loading, tips, page history, the bottom bar and the search box. */
@RunWith(RobolectricTestRunner.class)
public class WebSearchActivityTest {
    /**
     * Titles of the backend's pages n101, n102 and n103; a page counts as loaded when the web view
     * reports its title.
     */
    private static final String N101 = "全国多地迎来降雨 专家提醒注意防范强对流天气", N102 = "高考倒计时一周 考生这样调整作息最科学",
            N103 = "端午小长假火车票今日开抢 这些线路最紧张";
    private String base;
    private WebSearchActivity web;
    private WebView page;

    @Before
    public void setUp() throws Exception {
        newProcess();
        base = Backend.start().getBaseUrl();
    }

    private void open(String url, String word) {
        web = Robolectric.buildActivity(WebSearchActivity.class, new Intent().putExtra("webUrl", url).putExtra("searchWord", word)).setup().get();
        // The web view is the container's first child, added as the activity sets up, and is not
        // found by id.
        page = (WebView) ((ViewGroup) web.findViewById(R.id.webview_container)).getChildAt(0);
    }

    private void shows(String title) {
        // Loaded means the expected title is shown and the progress bar is gone.
        until(title, () -> title.equals(page.getTitle()) && web.findViewById(R.id.webview_progress).getVisibility() == View.GONE);
    }

    /**
     * The tip's text while the loaded tip is visible, or null otherwise.
     */
    private String tip() {
        return web.findViewById(R.id.loadedTip).getVisibility() == View.VISIBLE
                ? ((TextView) web.findViewById(com.seldeno.next.common.R.id.lib_tip_text)).getText().toString() : null;
    }

    private Intent next() {
        return shadowOf(web).getNextStartedActivity();
    }

    @Test
    public void pageLoadsThenBackAndForwardThroughItsHistoryThenHome() {
        open(base + "page/n101.html", null);
        shows(N101);
        // Loading a URL on the page itself adds it to history, as following a link would.
        page.loadUrl(base + "page/n102.html"); // a link on the page
        shows(N102);
        page.loadUrl(base + "page/n103.html");
        shows(N103);
        web.findViewById(R.id.ib_index_back).performClick();
        shows(N102);
        web.findViewById(R.id.ib_index_back).performClick();
        shows(N101);
        // The swipe covers 300 px leftwards within 50 ms.
        long t = SystemClock.uptimeMillis(); // a fast swipe to the left goes forward, one page for all its moves
        page.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 400, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_MOVE, 20, 400, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, 0, 400, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 0, 400, 0));
        shows(N102);
        // Refresh reloads the current page and keeps it.
        web.findViewById(R.id.ib_index_refresh).performClick();
        shows(N102);
        web.onBackPressed();
        shows(N101);
        // A back press on the first page in history starts SearchMainActivity and finishes the
        // screen.
        web.onBackPressed();
        assertEquals(SearchMainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }

    @Test
    public void onlyHttpUrlsLoadAndNoNetworkShowsItsTips() {
        // A ftp URL is refused: the URL-error tip shows and the page stays invisible.
        open("ftp://127.0.0.1/page/n101.html", null);
        assertEquals(web.getString(com.seldeno.next.common.R.string.lib_tip_url_error), tip());
        assertEquals(View.INVISIBLE, page.getVisibility());
        // With no network, the connect-error tip replaces the page.
        network(-1);
        open(base + "page/n101.html", null);
        assertEquals(web.getString(R.string.connect_error), tip());
        // Both the refresh button and the refresh callback show a toast, two in all, and the page
        // never loads a URL.
        web.findViewById(R.id.ib_index_refresh).performClick();
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
        web.onRefreshCallback();
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(null, page.getUrl());
    }

    @Test
    public void theSearchBoxReopensTheSearchWithItsTextAndHomeLeaves() {
        open(base + "page/n101.html", "天气");
        // Tapping the search box starts SearchBarActivity carrying the word the page was opened
        // with.
        web.findViewById(R.id.search_edittext).performClick();
        Intent search = next();
        assertEquals(SearchBarActivity.class.getName(), search.getComponent().getClassName());
        assertEquals("天气", search.getStringExtra("searchWord"));
        // The home button starts SearchMainActivity and finishes this screen.
        web.findViewById(R.id.ib_index_home).performClick();
        assertEquals(SearchMainActivity.class.getName(), next().getComponent().getClassName());
        assertTrue(web.isFinishing());
    }
}
