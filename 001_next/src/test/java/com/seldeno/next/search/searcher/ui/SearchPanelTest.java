/*
 * Opens the news tab's search panel and checks several things: web and news searches for a typed
 * word, the delayed suggestion search, back closing the panel, a recreated activity keeping a
 * single pair of panel pages, and widget intents handled at start and on a new intent. The delay
 * test runs on the TestScheduler from useClock, which dropClock removes after every test. widget
 * builds the intent a widget launch carries.
 */
package com.seldeno.next.search.searcher.ui;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.EditText;

import com.seldeno.next.R;
import com.seldeno.next.bean.WidgetDataBean;
import com.seldeno.next.news.NewsParentFragment;
import com.seldeno.next.search.other.ui.AppDetailActivity;
import com.seldeno.next.search.searcher.server.newstopics.ui.NewsTopicsActivity;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.seldeno.next.ui.HomeActivity;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import static com.seldeno.next.Steps.*;
import static org.junit.Assert.*;

/** The slide-in search panel of the news tab: searching, the page switch while typing, the widget's deep link. */
@RunWith(RobolectricTestRunner.class)
public class SearchPanelTest {

    @After
    public void dropClock() {
        RxJavaPlugins.reset();
    }

    @Test
    public void searchesWebWithServersEngineAndNewsWithButtonThenBackCloses() throws Exception {
        HomeActivity home = openPanel();
        // The word contains a space, an ampersand and a hash, and all three must survive being put
        // into the url's query.
        type(home, "龙舟赛程 A&B#1");
        RecyclerView list = home.findViewById(R.id.search_detail_recycler);
        until("entrances", () -> rows(list).contains("搜索网页"));
        click(list, "搜索网页", R.id.search_entrance_root);
        Intent web = started(home, WebSearchActivity.class);
        Uri url = Uri.parse(web.getStringExtra("webUrl"));
        // Scheme, host and path are compared apart from the query, so the order of the parameters
        // does not matter.
        assertEquals("https://m.baidu.com/s", url.getScheme() + "://" + url.getHost() + url.getPath());
        assertEquals("1015690a", url.getQueryParameter("from"));
        assertEquals("龙舟赛程 A&B#1", url.getQueryParameter("word"));
        // No fragment means the hash stayed inside the encoded word.
        assertNull(url.getFragment());
        assertEquals("龙舟赛程 A&B#1", web.getStringExtra("searchWord"));
        assertTrue(web.getBooleanExtra("FromSearch", false));
        // The report holds the word as typed, with type=0.
        until("search-word report", () -> reports("GET Report/ReportSearchWord").toString().contains("type=0&keyWord=龙舟赛程 A&B#1"));

        // The search button searches news for the same word instead of the web.
        home.findViewById(R.id.search_btn).performClick();
        assertEquals("龙舟赛程 A&B#1", started(home, NewsTopicsActivity.class).getStringExtra("NewsTopicsKey"));

        // Back closes the panel at once; the bottom bar comes back later, so it is polled.
        home.onBackPressed();
        assertFalse(NewsParentFragment.getMenuController().isMenuOpened());
        until("bottom bar back", () -> home.findViewById(R.id.home_bottom_layout).isShown());
    }

    @Test
    public void firstKeySearchesAtOnceLaterKeysAfterThePauseEmptyBoxShowsDefaultPage() throws Exception {
        TestScheduler clock = useClock();
        HomeActivity home = panel().get();
        RecyclerView list = home.findViewById(R.id.search_detail_recycler);
        // type returns the search box, which the test edits directly afterwards.
        EditText box = type(home, "北京");
        // The test clock has not moved yet, so rows appearing now show that the first key searches
        // without waiting.
        long first = System.currentTimeMillis();
        until("first word's rows", () -> rows(list).contains("北京天气|↖"));
        assertTrue(list.isShown());
        // Lets more than 500 ms of real time pass before the next edits.
        until("the pause", () -> System.currentTimeMillis() - first > 500);
        // Two quick edits: the rows for the first appear without advancing the clock, while the
        // second is held back.
        box.setText("阴阳");
        box.setText("王者");
        until("rows of the word after the pause", () -> rows(list).contains("阴阳师式神图鉴|↖"));
        // 499 ms on the test clock is one short of the 500 ms wait, so the last word must not have
        // been searched yet.
        clock.advanceTimeBy(499, TimeUnit.MILLISECONDS);
        until("a pause", () -> true);
        assertFalse(rows(list).toString().contains("王者"));
        clock.advanceTimeBy(1, TimeUnit.MILLISECONDS);
        // The rows are replaced, not added to: the first word's rows are gone.
        until("second word's rows", () -> rows(list).contains("王者荣耀攻略|↖") && !rows(list).contains("北京天气|↖"));
        // An empty box hides the suggestion list and shows the default page.
        box.setText("");
        until("default page", () -> !list.isShown() && home.findViewById(R.id.hot_search_recycler).isShown());
    }

    @Test
    public void aRecreatedPanelKeepsOnePairOfPages() throws Exception {
        newProcess();
        ActivityController<HomeActivity> c = panel();
        // recreate rebuilds the activity while the panel's pages may still be attached.
        c.recreate();
        HomeActivity home = c.get();
        // Opens the panel by tapping the home view, then waits for its menu layout.
        tap(home.findViewById(R.id.hfv_home));
        until("panel open", () -> home.findViewById(R.id.search_menu_layout).isShown());
        // Exactly two pages, so the rebuild did not add a second pair on top of the first.
        assertEquals(2, ((ViewGroup) home.findViewById(R.id.search_page_container)).getChildCount());
    }

    @Test
    public void widgetOpensPanelAndHandlesItemAtStartAndWhenBringingHomeBack() throws Exception {
        newProcess();
        // A type-0 widget intent at start opens the topics list for its title, marked as coming
        // from hot words, and opens the panel.
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class, widget(0, "高考", null)).setup();
        Intent topics = started(c.get(), NewsTopicsActivity.class);
        assertEquals("高考", topics.getStringExtra("NewsTopicsKey"));
        assertTrue(topics.getBooleanExtra("FromHotWords", false));
        until("panel open", () -> NewsParentFragment.getMenuController().isMenuOpened());
        // Closes the panel so that the next intent reopening it can be seen.
        NewsParentFragment.getMenuController().closeMenu(false);
        // The second widget intent arrives through newIntent while home is paused, and window
        // focus is given back after resume, as when the app comes back to the front.
        c.pause().newIntent(widget(4, "淘宝", "app;com.taobao.taobao;yyb;shopping")).resume().windowFocusChanged(true);
        // Type 4 with an app url opens the app's detail page, filled from the url's
        // semicolon-separated fields.
        Intent detail = started(c.get(), AppDetailActivity.class);
        assertEquals("com.taobao.taobao", detail.getStringExtra("packageName"));
        assertEquals("shopping", detail.getStringExtra("classCode"));
        assertTrue(NewsParentFragment.getMenuController().isMenuOpened());
    }

    /**
     * Builds the widget's launch intent: the fixed widgetFlag value plus the bean under its extra
     * key. url may be null, as the type-0 call passes.
     */
    private static Intent widget(int type, String title, String url) {
        WidgetDataBean bean = new WidgetDataBean();
        bean.setType(type);
        bean.setTitle(title);
        bean.setUrl(url);
        return new Intent().putExtra("widgetFlag", 4386).putExtra("searchBeanFromWidgetAndHomeActive", bean);
    }
}
