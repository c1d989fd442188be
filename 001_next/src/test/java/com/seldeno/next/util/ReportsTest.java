/*
 * Checks that reports leave the app: ReportUtils sends a label click as one GET with four
 * parameters, and EventTracker forwards events to the logged analytics calls. Events marked true
 * are only logged while a network is active, while unmarked ones are logged even offline.
 */
package com.seldeno.next.util;

import android.content.Context;
import android.net.ConnectivityManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static com.seldeno.next.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Analytics events reach the MobclickAgent stand-in; the news click report reaches the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    @Test
    public void newsClickReportReachesTheBackendWithItsParameters() {
        // The arguments map in order to Type, Content, LableID and ReportSource.
        ReportUtils.reportNewsClick("新闻", "高考", 3, "news");
        report("GET Report/ReportLable?Type=新闻&Content=高考&LableID=3&ReportSource=news");
    }

    @Test
    public void eventsReachTheAnalyticsAndNetworkOnlyOnesWaitForANetwork() {
        // The constant newsAddMoreTimes shows up in the logs as hotnews_news_add_more_times.
        EventTracker.onEvent(RuntimeEnvironment.getApplication(), EventTracker.newsAddMoreTimes);
        // While the network is still active, an event marked true is logged.
        EventTracker.onEvent("hotnews_ad_gdt_request", true);
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network removed, the next event marked true does not reach the logs,
        // while the unmarked one after it still does.
        shadowOf(cm).setActiveNetworkInfo(null);
        EventTracker.onEvent("hotnews_user_use_timeout_adtime", true);
        EventTracker.onEvent("hotnews_no_net_tip");

        assertTrue(logs("MobclickAgent").containsAll(Arrays.asList("event hotnews_news_add_more_times",
                "event hotnews_ad_gdt_request", "event hotnews_no_net_tip")));
        assertFalse(logs("MobclickAgent").contains("event hotnews_user_use_timeout_adtime"));
    }
}
