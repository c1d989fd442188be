/*
 * Drives the video tab inside the home activity under Robolectric. Tapping the tab loads the list
 * and shows a tip with the number of new rows, pulling refreshes, and a long scroll loads more. A
 * list left empty by a lost network is reloaded by the connectivity broadcast when the network
 * returns, and the tip bar then shows the reload's count.
 */
package com.seldeno.next.video.page.ui;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import static com.seldeno.next.Steps.*;
import static com.seldeno.next.start.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** The video tab's list from /video/index: load with its tip, pull-to-refresh, load-more, reload when the network returns. */
@RunWith(RobolectricTestRunner.class)
public class VideoFragmentTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    @Test
    public void videoListLoadsWithItsTipPullRefreshesAndScrollingLoadsMore() {
        HomeActivity h = home().get();
        tap(h.findViewById(R.id.btn_video));
        until("video rows", () -> texts(h).contains("看看视频"));
        int first = rows(h);
        // The tip text carries the first load's row count.
        assertTrue(texts(h).contains("为您更新" + first + "条数据"));
        pull(h);
        until("pulled", () -> rows(h) > first);
        int pulled = rows(h);
        // A long scroll reaches the end of the list, which asks for more rows.
        scroll(h, 5000);
        until("more", () -> rows(h) > pulled);
    }

    @Test
    public void anEmptyVideoListReloadsWhenTheNetworkReturns() {
        HomeActivity h = home().get();
        // The network is lost before the tab opens, so the tab stays empty and shows the
        // no-network tip.
        network(-1);
        h.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        tap(h.findViewById(R.id.btn_video));
        until("no-network tip", () -> texts(h).contains("网络已断开，请检查网络"));
        assertEquals(0, rows(h));
        // This pull happens while still offline and cannot load, so the rows that follow come from
        // the connectivity broadcast.
        pull(h);
        network(ConnectivityManager.TYPE_MOBILE);
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until("video rows", () -> texts(h).contains("看看视频"));
        List<String> bar = texts(tipBar(h, "videoMainFragment", VideoFragment.class));
        assertTrue(bar.toString(), bar.size() == 1 && bar.get(0).startsWith("为您更新")); // the reload's tip, not loading dots
    }
}
