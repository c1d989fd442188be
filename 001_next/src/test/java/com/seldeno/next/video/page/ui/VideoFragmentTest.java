package com.seldeno.next.video.page.ui;

import android.content.Intent;
import android.net.ConnectivityManager;

import com.seldeno.next.R;
import com.seldeno.next.Steps;
import com.seldeno.next.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The video tab's list from /video/index: load with its tip, pull-to-refresh, load-more, reload when the network returns. */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    @Before
    public void setUp() throws Exception {
        Steps.newProcess();
    }

    @Test
    public void videoListLoadsWithItsTipPullRefreshesAndScrollingLoadsMore() {
        HomeActivity h = Steps.home().get();
        Steps.tap(h.findViewById(R.id.btn_video));
        Steps.until("video rows", () -> Steps.texts(h).contains("看看视频"));
        int first = Steps.rows(h);
        assertTrue(Steps.texts(h).contains("为您更新" + first + "条数据"));
        Steps.pull(h);
        Steps.until("pulled", () -> Steps.rows(h) > first);
        int pulled = Steps.rows(h);
        Steps.scroll(h, 5000);
        Steps.until("more", () -> Steps.rows(h) > pulled);
    }

    @Test
    public void anEmptyVideoListReloadsWhenTheNetworkReturns() {
        HomeActivity h = Steps.home().get();
        Steps.network(false);
        h.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Steps.tap(h.findViewById(R.id.btn_video));
        Steps.until("no-network tip", () -> Steps.texts(h).contains("网络已断开，请检查网络"));
        assertEquals(0, Steps.rows(h));
        Steps.network(true);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Steps.until("video rows", () -> Steps.texts(h).contains("看看视频"));
    }
}
