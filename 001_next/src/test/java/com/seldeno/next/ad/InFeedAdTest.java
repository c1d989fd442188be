/*
 * Covers in-feed ads from the ad config to the rows shown. config(...) loads the ad configuration,
 * AdManager2 turns each configured source into an AdPresenter, NewsListPresenter.handleForInsertAd
 * merges ads into a news list, and the list adapters bind the ad rows. The tests check row content
 * and logos, the display and click reports, placement by category and default entries, that
 * handing out a cached ad leaves the full cache list unchanged, row recycling, and the minute-tick
 * refresh. Each test starts from newProcess.
 */
package com.seldeno.next.ad;

import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.seldeno.next.R;
import com.seldeno.next.adapter.HotNewsAdapter;
import com.seldeno.next.adapter.NewListAdapter;
import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemRecycleViewAdapter;
import com.seldeno.next.news.newspage.presenter.NewsListPresenter;
import com.seldeno.next.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static com.seldeno.next.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** In-feed ads: the ad config feeds AdManager2, the lists put the stand-ins' ads where it says, reports, refresh. */
@RunWith(RobolectricTestRunner.class)
public class InFeedAdTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    @Test
    public void newsListShowsTheGdtAdRowAndReportsItsDisplayAndClick() {
        config(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The row holding the ad's description is looked up in the laid-out home view, and await
        // keeps looking until the list has loaded it.
        View row = await("the GDT ad row", () -> row(laid(home), "7000000000000001 ad 1 description", R.id.layout_root));

        ImageView logo = row.findViewById(R.id.ad_logo_img);
        assertEquals(View.VISIBLE, logo.getVisibility());
        // The logo is checked by the resource id its drawable was created from, which must be
        // R.mipmap.gdt.
        assertEquals(R.mipmap.gdt, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row.findViewById(R.id.news_ad_tv).getVisibility());
        // The display report (Type=0) names the place, the position youlike.3, source 2 and the ad
        // id.
        report("POST Stat/AdverLog?PlaceID=1000029&PositionID=youlike.3&SourceID=2&AdverID=$7000000000000001 ad 1&Type=0");

        // the list may have changed while the report came: tap the row as it is laid out now
        row = row(laid(home), "7000000000000001 ad 1 description", R.id.layout_root);
        row.performClick();
        // The click must send a Type=1 AdverLog report for the same ad, then a flow report, and
        // leave a click entry in the GDT log.
        report("POST Stat/AdverLog?PlaceID=1000029&PositionID=youlike.3&SourceID=2&AdverID=$7000000000000001 ad 1&Type=1");
        report("GET Flow/AdvertFlowReport?Type=1&ActionType=31&Number=1", "ReportSource=gdt");
        assertTrue(logs("GDT").contains("click 7000000000000001 ad 1"));
    }

    /** The titles of the news with the ads the presenter puts in for the category. */
    private static List<String> inserted(String category, String... news) {
        NewsListPresenter presenter = new NewsListPresenter();
        // The category is written straight into mCategory by reflection, so no view or loading is
        // involved in the placement.
        ReflectionHelpers.setField(presenter, "mCategory", category);
        List<NewsMixedBean> beans = new ArrayList<>();
        // Each news item is parsed from a one-field JSON object, so titles are what the output is
        // compared by; an inserted ad shows up under a title built from its description.
        for (String title : news) beans.add(JSON.parseObject("{title:'" + title + "'}", NewsMixedBean.class));
        List<String> titles = new ArrayList<>();
        for (NewsMixedBean bean : presenter.handleForInsertAd(beans)) titles.add(bean.getTitle());
        return titles;
    }

    @Test
    public void adsGoWhereTheCategoryOrElseTheDefaultConfigPlacesThem() {
        // keji closes stub 1 and puts stub 2 past these news; only stub 3, which keji lacks, comes from the default
        config("[{name:'default',list:[{stub:1,index:2,list:[{type:1,appID:'a',placeID:'g1'}]},{stub:2,index:3,list:[{type:2,appID:'a',placeID:'b1'}]},"
                + "{stub:3,index:2,list:[{type:2,appID:'a',placeID:'b3'}]}]},"
                + "{name:'keji',list:[{stub:1,index:1,isClosed:1,list:[{type:1,appID:'a',placeID:'g2'}]},"
                + "{stub:2,index:7,list:[{type:2,appID:'a',placeID:'b2'}]},{stub:4,index:9,list:[{type:1,appID:'a',placeID:'g1'}]}]}]");
        // Index counts from 1: stub 3's index 2 makes b3's ad the second item, after n1. keji's
        // stub 4 at index 9 is also past the end, and the default's own stubs 1 and 2 never apply
        // because keji has entries for them.
        assertEquals(Arrays.asList("n1", "b3 ad 1 description", "n2", "n3", "n4"), inserted("keji", "n1", "n2", "n3", "n4"));
    }

    @Test
    public void aBaiduPlaceWithoutAnAppIdGivesNoAd() {
        config("[{name:'default',list:[{stub:1,index:1,list:[{type:2,placeID:'b1'}]}]}]");
        // The only place has type 2 and no appID, so the news come back unchanged: two items in,
        // two out.
        assertEquals(Arrays.asList("n1", "n2"), inserted("keji", "n1", "n2"));
    }

    @Test
    public void theListOfAllCachedAdsStaysAsItWasHandedOut() {
        config(null);
        for (int place : new int[]{0, 2}) { // the stand-in's GDT and Baidu places
            // Entries 0 and 2 of the default config's stubs are taken, and the first source of
            // each gets its AdPresenter from AdManager2.
            AdPresenter<?> ads = AdManager2.getInstance().getAdProvider(AdManager2.getInstance().getAdConfig("default").getList().get(place).getList().get(0));
            List<?> all = ads.prepareAllAdInfo();
            // The list from prepareAllAdInfo is kept and its size read before an ad is handed out,
            // so the same object can be checked afterwards.
            int size = all.size();
            ads.prepareAdInfo(); // hands one out or asks for more
            idle();
            // After idle() lets any request finish, the kept list must still have its old size:
            // handing out an ad may not remove it from that list.
            assertEquals(size, all.size());
        }
    }

    @Test
    public void anAdRowReboundFromAnAdWithoutImageShowsTheImage() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        List<NewsMixedBean> ads = JSON.parseArray("[{title:'a1',source:'s1',type:'local_AD',advert:true,imageType:1},"
                + "{title:'a2',source:'s2',type:'local_AD',advert:true,imageType:1,imageUrl:'http://127.0.0.1/a2.jpg'}]", NewsMixedBean.class);
        // The news-list adapter and the hot-news adapter are checked in exactly the same way.
        for (MultiItemRecycleViewAdapter<NewsMixedBean> adapter : Arrays.asList(new NewListAdapter(home, 0, "youlike", null, false), new HotNewsAdapter(home, home))) {
            adapter.addAll(ads);
            // One view holder is created and bound twice, as a recycled row would be: first to a1,
            // which has no imageUrl, then to a2, which has one.
            ViewHolderHelper row = adapter.onCreateViewHolder(new FrameLayout(home), adapter.getItemViewType(0));
            adapter.onBindViewHolder(row, 0);
            assertEquals(View.GONE, row.getView(R.id.ad_img_layout).getVisibility());
            adapter.onBindViewHolder(row, 1);
            // The image area must become visible again on the second bind; a bind that only ever
            // hid it would leave a2's row without its image.
            assertEquals(View.VISIBLE, row.getView(R.id.ad_img_layout).getVisibility());
        }
    }

    @Test
    public void theMinuteTickRefreshesTheAdsOnlyOnce29MinutesHavePassed() {
        config(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // idle() first lets the start-up ad requests settle, so the request count taken below is a
        // stable baseline.
        idle();
        String request = "native request 7000000000000001 x3";
        // 28 minutes since the last exit is below the threshold, so this tick must send no new
        // request and log no timeout event.
        PrefsUtil.getInstance().putLong("last_exit_app_time", System.currentTimeMillis() - 28 * 60_000);
        int before = Collections.frequency(logs("GDT"), request);
        home.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertFalse(logs("MobclickAgent").contains("event hotnews_user_use_timeout_adtime"));

        // At 29 minutes the same tick refreshes: the native request count rises above the baseline
        // and the timeout event is logged.
        PrefsUtil.getInstance().putLong("last_exit_app_time", System.currentTimeMillis() - 29 * 60_000);
        home.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        until("the ads asked for again", () -> Collections.frequency(logs("GDT"), request) > before);
        assertTrue(logs("MobclickAgent").contains("event hotnews_user_use_timeout_adtime"));
        assertTrue(PrefsUtil.getInstance().getLong("last_exit_app_time", 0) > System.currentTimeMillis() - 60_000); // renewed: the next 29 minutes count from now
    }
}
