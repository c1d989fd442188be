package com.seldeno.next.ad;

import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.seldeno.next.R;
import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.common.commonutils.PrefsUtil;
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
        View row = await("the GDT ad row", () -> row(laid(home), "7000000000000001 ad 1 description", R.id.layout_root));

        ImageView logo = row.findViewById(R.id.ad_logo_img);
        assertEquals(View.VISIBLE, logo.getVisibility());
        assertEquals(R.mipmap.gdt, shadowOf(logo.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, row.findViewById(R.id.news_ad_tv).getVisibility());
        report("POST Stat/AdverLog?PlaceID=1000029&PositionID=youlike.3&SourceID=2&AdverID=$7000000000000001 ad 1&Type=0");

        // the list may have changed while the report came: tap the row as it is laid out now
        row = row(laid(home), "7000000000000001 ad 1 description", R.id.layout_root);
        row.performClick();
        report("POST Stat/AdverLog?PlaceID=1000029&PositionID=youlike.3&SourceID=2&AdverID=$7000000000000001 ad 1&Type=1");
        report("GET Flow/AdvertFlowReport?Type=1&ActionType=31&Number=1", "ReportSource=gdt");
        assertTrue(logs("GDT").contains("click 7000000000000001 ad 1"));
    }

    @Test
    public void adsGoWhereTheCategoryOrElseTheDefaultConfigPlacesThem() {
        config("[{name:'default',list:[{stub:1,index:2,list:[{type:1,appID:'a',placeID:'g1'}]},{stub:2,index:3,list:[{type:2,appID:'a',placeID:'b1'}]}]},"
                + "{name:'keji',list:[{stub:1,index:1,isClosed:1,list:[{type:1,appID:'a',placeID:'g2'}]},"
                + "{stub:2,index:5,list:[{type:2,appID:'a',placeID:'b2'}]},{stub:3,index:9,list:[{type:1,appID:'a',placeID:'g1'}]}]}]");
        NewsListPresenter presenter = new NewsListPresenter();
        ReflectionHelpers.setField(presenter, "mCategory", "keji");
        List<NewsMixedBean> news = JSON.parseArray("[{title:'n1'},{title:'n2'},{title:'n3'},{title:'n4'}]", NewsMixedBean.class);

        List<String> titles = new ArrayList<>();
        for (NewsMixedBean bean : presenter.handleForInsertAd(news)) titles.add(bean.getTitle());
        assertEquals(Arrays.asList("n1", "g1 ad 1 description", "n2", "n3", "b2 ad 1 description", "n4"), titles);
    }

    @Test
    public void theMinuteTickRefreshesTheAdsOnlyOnce29MinutesHavePassed() {
        config(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        idle();
        String request = "native request 7000000000000001 x3";
        PrefsUtil.getInstance().putLong("last_exit_app_time", System.currentTimeMillis() - 28 * 60_000);
        int before = Collections.frequency(logs("GDT"), request);
        home.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        idle();
        assertFalse(logs("MobclickAgent").contains("event hotnews_user_use_timeout_adtime"));

        PrefsUtil.getInstance().putLong("last_exit_app_time", System.currentTimeMillis() - 29 * 60_000);
        home.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        until("the ads asked for again", () -> Collections.frequency(logs("GDT"), request) > before);
        assertTrue(logs("MobclickAgent").contains("event hotnews_user_use_timeout_adtime"));
        assertTrue(PrefsUtil.getInstance().getLong("last_exit_app_time", 0) > System.currentTimeMillis() - 60_000); // renewed: the next 29 minutes count from now
    }
}
