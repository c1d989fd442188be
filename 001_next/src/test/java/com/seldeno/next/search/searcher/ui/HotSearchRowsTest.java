/*
 * Taps rows of the hot-search list and checks the intent each one starts and the hot-word report
 * each one sends. tap opens the panel only on its first call and keeps the activity and the list
 * in fields, so the taps within one test share one panel. reported polls the report list for the
 * row's type and word.
 */
package com.seldeno.next.search.searcher.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;

import com.seldeno.next.R;
import com.seldeno.next.search.other.ui.AppDetailActivity;
import com.seldeno.next.search.searcher.server.newstopics.ui.NewsTopicsActivity;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.seldeno.next.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static com.seldeno.next.Steps.*;
import static com.seldeno.next.start.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Tapping a hot search on the panel's default page: what opens depends on the row's type; each tap is reported. */
@RunWith(RobolectricTestRunner.class)
public class HotSearchRowsTest {

    private HomeActivity home;
    private RecyclerView hot;

    private void tap(String word) throws Exception {
        // The fields are null at the start of every test, because JUnit makes a new instance for
        // each test.
        if (home == null) {
            home = openPanel();
            hot = home.findViewById(R.id.hot_search_recycler);
            // Waits for all six rows, so a click never hits a list that is still loading.
            until("hot searches", () -> rows(hot).size() == 6);
        }
        click(hot, word, R.id.hot_search_item_root);
    }

    private static void reported(int type, String word) {
        // Looks for the type and word as they appear in the report text, for example
        // Type=3&Content= followed by the word.
        until("hot-word report " + word, () -> reports("POST Report/ReportHotWarehouse").toString().contains("Type=" + type + "&Content=" + word));
    }

    @Test
    public void wordWithoutUrlIsSearchedOnTheWebAndReported() throws Exception {
        tap("世界杯");
        Intent web = started(home, WebSearchActivity.class);
        // A row without its own url searches the web. The word is percent-encoded from its UTF-8
        // bytes into the word parameter.
        assertEquals("https://m.baidu.com/s?from=1015690a&word=%E4%B8%96%E7%95%8C%E6%9D%AF", web.getStringExtra("webUrl"));
        assertTrue(web.getBooleanExtra("FromHotWords", false));
        reported(3, "世界杯");
    }

    @Test
    public void typesOpenUrlTopicAppDetailOrTheInstalledApp() throws Exception {
        tap("天气预报");
        // This row carries its own url, which is opened as given, and reports type 6.
        assertEquals("https://m.baidu.com/s?word=%E5%A4%A9%E6%B0%94%E9%A2%84%E6%8A%A5", started(home, WebSearchActivity.class).getStringExtra("webUrl"));
        reported(6, "天气预报");
        tap("高考");
        // A type-0 row opens the topics list for its word.
        assertEquals("高考", started(home, NewsTopicsActivity.class).getStringExtra("NewsTopicsKey"));
        reported(0, "高考");
        tap("王者荣耀");
        Intent app = started(home, AppDetailActivity.class);
        // The three extras are joined by bars so one assert checks them all.
        assertEquals("com.tencent.tmgp.sgame|yyb|game", app.getStringExtra("packageName") + "|" + app.getStringExtra("source") + "|" + app.getStringExtra("classCode"));
        reported(4, "王者荣耀");

        // install makes the package look installed, so this row opens that app instead of a detail
        // page.
        install("com.taobao.taobao", "淘宝", 182);
        tap("淘宝");
        // The loop drains started intents until one targets the installed package; a null ends the
        // loop and fails the assert below.
        Intent open;
        while ((open = shadowOf(home).getNextStartedActivity()) != null && !"com.taobao.taobao".equals(open.getComponent().getPackageName())) ;
        assertNotNull(open);
    }
}
