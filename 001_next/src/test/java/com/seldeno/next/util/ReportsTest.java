package com.seldeno.next.util;

import android.content.Context;
import android.net.ConnectivityManager;

import com.seldeno.next.bean.SplashApiParamData;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.seldeno.next.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Analytics events reach the MobclickAgent stand-in; ReportUtils' reports reach the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    @Test
    public void everyReportReachesTheBackendWithItsParameters() {
        SplashApiParamData splash = new SplashApiParamData();
        splash.setType("SplashAd");
        splash.setImgWidth(1080);
        ReportUtils.newsPageReport("cb-n101", 2);
        ReportUtils.reportNewsClick("新闻", "高考", 3, "news");
        ReportUtils.searchWordReport("天气", 1);
        ReportUtils.hotWordReport(4, "世界杯");
        ReportUtils.reportStatistics("hotnews_open");
        ReportUtils.reportAdvertStatistics(1000029, "youlike.3", 2, "$ad", 1);
        ReportUtils.reportSplashAdvertStatistics(splash, "splash-101", "show");
        ReportUtils.newsRequestShowClickReport(1, 3, 1, "n101", "news");
        ReportUtils.adRequestShowClickReport(1, 31, 1, "ad101", "local_AD");

        report("POST news/report?ip=", "&callbackExtra=cb-n101&ua=TBS/043128 Safari/537.36&type=2");
        report("GET Report/ReportLable?Type=新闻&Content=高考&LableID=3&ReportSource=news");
        report("GET Report/ReportSearchWord?ip=", "&type=1&keyWord=天气");
        report("POST Report/ReportHotWarehouse?Type=4&Content=世界杯");
        report("POST Report/ReportStatistics?key=hotnews_open");
        report("POST Stat/AdverLog?PlaceID=1000029&PositionID=youlike.3&SourceID=2&AdverID=$ad&Type=1");
        report("POST adapi/report?type=SplashAd", "&reportType=show&imgWidth=1080&", "&callbackExtra=splash-101");
        report("GET Flow/NewsFlowReport?Type=1&ActionType=3&Number=1&Content=n101&ReportSource=news");
        report("GET Flow/AdvertFlowReport?Type=1&ActionType=31&Number=1&Content=ad101&ReportSource=local_AD");
    }

    @Test
    public void eventsReachTheAnalyticsAndNetworkOnlyOnesWaitForANetwork() {
        EventTracker.onEvent(RuntimeEnvironment.getApplication(), EventTracker.newsAddMoreTimes);
        EventTracker.onEvent("hotnews_ad_gdt_request", true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        EventTracker.onEvent("hotnews_user_use_timeout_adtime", true);
        EventTracker.onEvent("hotnews_no_net_tip");

        assertTrue(logs("MobclickAgent").containsAll(Arrays.asList("event hotnews_news_add_more_times",
                "event hotnews_ad_gdt_request", "event hotnews_no_net_tip")));
        assertFalse(logs("MobclickAgent").contains("event hotnews_user_use_timeout_adtime"));
    }
}
