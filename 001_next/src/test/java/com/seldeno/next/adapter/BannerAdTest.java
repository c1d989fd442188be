/*
 * Opens a news item from the home list, builds the detail activity from the intent the tap
 * started, and checks that the banner ad shows in the bottom container only, with the matching
 * logo, and that its display and click are reported and logged.
 */
package com.seldeno.next.adapter;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.seldeno.next.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static com.seldeno.next.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Detail-page banner ads: news_ad_config's first source that answers fills the banner under the page. */
@RunWith(RobolectricTestRunner.class)
public class BannerAdTest {

    @Test
    public void newsDetailShowsTheBaiduBannerAtTheBottomAndReportsIt() throws Exception {
        newProcess();
        config(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        await("a news row", () -> row(laid(home), "全国多地迎来降雨 专家提醒注意防范强对流天气", R.id.layout_root)).performClick();
        // The tap only records the start intent; the detail activity is then built from that
        // intent, so it gets the same extras.
        Intent intent = started(home, null);
        assertEquals(WebSearchActivity.class.getName(), intent.getComponent().getClassName());

        WebSearchActivity detail = Robolectric.buildActivity(WebSearchActivity.class, intent).setup().get();
        TextView title = await("the banner", () -> find(laid(detail), "5800004 ad 1"));
        ViewGroup bottom = detail.findViewById(R.id.ad_container_bottom);
        assertTrue(find(bottom, "5800004 ad 1 description") != null);
        // The top container must stay empty: the banner goes to the bottom only.
        assertEquals(0, ((ViewGroup) detail.findViewById(R.id.ad_container_top)).getChildCount());
        // The logo sits in the banner view two levels above the title, the same view the click is
        // sent to later.
        ImageView logo = ((View) title.getParent().getParent()).findViewById(R.id.banner_ad_logo);
        assertEquals(R.mipmap.baidu, shadowOf(logo.getDrawable()).getCreatedFromResId());
        // Display is reported with Type=0 and position news_ad_config.0, followed by a flow report
        // with ActionType=22; the click below repeats the AdverLog with Type=1.
        report("POST Stat/AdverLog?PlaceID=1000029&PositionID=news_ad_config.0&SourceID=4&AdverID=$5800004 ad 1&Type=0");
        report("GET Flow/AdvertFlowReport?Type=2&ActionType=22&Number=1", "ReportSource=baidu");

        ((View) title.getParent().getParent()).performClick();
        report("POST Stat/AdverLog?PlaceID=1000029&PositionID=news_ad_config.0&SourceID=4&AdverID=$5800004 ad 1&Type=1");
        assertTrue(logs("BaiduAd").contains("click 5800004 ad 1"));
    }
}
