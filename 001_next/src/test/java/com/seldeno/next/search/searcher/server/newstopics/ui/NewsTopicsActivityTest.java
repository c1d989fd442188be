/*
 * Types a word into the search panel, presses its search button and builds the topics activity
 * from the intent that starts, then checks the title, the two rows found, a row opening the detail
 * page and back finishing the activity.
 */
package com.seldeno.next.search.searcher.server.newstopics.ui;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.seldeno.next.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.seldeno.next.Steps.*;
import static org.junit.Assert.*;

/** The news found for a word, opened from the search panel's search button. */
@RunWith(RobolectricTestRunner.class)
public class NewsTopicsActivityTest {

    @Test
    public void listsTheNewsFoundRowsOpenTheDetailPageBackFinishes() throws Exception {
        HomeActivity home = openPanel();
        type(home, "天气");
        home.findViewById(R.id.search_btn).performClick();
        // Built from the intent home started, so the activity gets the typed word as its extra.
        NewsTopicsActivity topics = Robolectric.buildActivity(NewsTopicsActivity.class, started(home, NewsTopicsActivity.class)).setup().get();
        assertEquals("天气", ((TextView) topics.findViewById(R.id.lib_ntb_title)).getText().toString());
        RecyclerView list = topics.findViewById(R.id.news_topics_recycler);
        until("news found", () -> rows(list).size() == 2);
        // Only the start of each title is compared, 8 and 10 characters, the lengths of the two
        // expected prefixes.
        assertEquals(Arrays.asList("全国多地迎来降雨", "人工智能助力天气预报"), Arrays.asList(rows(list).get(0).substring(0, 8), rows(list).get(1).substring(0, 10)));
        // click finds the row by its full title and clicks the view with the given id inside it.
        click(list, "全国多地迎来降雨 专家提醒注意防范强对流天气", R.id.layout_root);
        Intent detail = started(topics, WebSearchActivity.class);
        assertTrue(detail.getStringExtra("webUrl").endsWith("/page/n101.html"));
        // The title bar's back button finishes the activity itself.
        topics.findViewById(R.id.lib_ntb_back).performClick();
        assertTrue(topics.isFinishing());
    }
}
