/*
 * Tests the news tab of HomeActivity. The channel list decides the tab pages and the add button's
 * red dot, and a home activity banner sends one ReportActivity call when shown and another when
 * tapped. Channels from the server are saved only when the stored update time differs. A failed
 * channel request is retried exactly once. The search box slides in a menu that back closes before
 * the activity itself. tabs and count read the tab titles and the running ReportActivity total
 * that several tests compare against.
 */
package com.seldeno.next.news;

import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.seldeno.next.R;
import com.seldeno.next.bean.NewsChannelBean.ChannelBean;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.database.NewsChannelDao;
import com.seldeno.next.news.tab.ui.NewsChannelActivity;
import com.seldeno.next.start.Backend;
import com.seldeno.next.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.seldeno.next.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The news tab: channel pages, red dot, home activity and its report, add-channel button, the slide-in search host. */
@RunWith(RobolectricTestRunner.class)
public class NewsParentFragmentTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    /**
     * Reads the titles of every tab in order, as strings.
     */
    static List<String> tabs(HomeActivity h) {
        TabLayout t = h.findViewById(R.id.news_tab_layout);
        List<String> out = new ArrayList<>();
        for (int i = 0; i < t.getTabCount(); i++) out.add(String.valueOf(t.getTabAt(i).getText()));
        return out;
    }

    @Test
    @Config(qualifiers = "w360dp-h640dp-xxhdpi") // a phone's 1080 px, the width the tabs are measured against
    public void mineChannelsMakePagesWithRedDotHomeActivityAndAddButton() throws Exception {
        // Counted first because earlier requests in this process may already sit in the log.
        int reports = reports("GET Report/ReportActivity").size();
        HomeActivity h = home().get();
        assertEquals(Arrays.asList("推荐", "热点"), tabs(h));
        TabLayout bar = h.findViewById(R.id.news_tab_layout);
        laid(h);
        // The bar's first child is the tab strip; the second tab ending at the bar's width means
        // the two tabs fill the bar between them.
        View last = ((ViewGroup) bar.getChildAt(0)).getChildAt(1);
        assertEquals(bar.getWidth(), last.getRight()); // two tabs fit: they share the bar's width
        View add = h.findViewById(R.id.add_channel_iv);
        // An empty badge is the red dot, and null means none.
        assertEquals("", badge(add));
        // Waits for the banner text and one new ReportActivity call; the click that follows must
        // add a second.
        until("home activity and its report", () -> texts(h).contains("端午出行指南") && count() == reports + 1);
        tap(h, "端午出行指南");
        until("click report", () -> count() == reports + 2);
        List<String> all = reports("GET Report/ReportActivity");
        // The shown report, ReportType=1, comes just before the click report, ReportType=2.
        assertTrue(all.get(all.size() - 2).contains("ReportType=1") && all.get(all.size() - 1).contains("ReportType=2"));
        tap(add);
        // Tapping add opens channel management and clears the dot and its pref.
        assertEquals(NewsChannelActivity.class.getName(), shadowOf(h).getNextStartedActivity().getComponent().getClassName());
        assertNull(badge(add));
        assertFalse(PrefsUtil.getInstance().getBoolean("channel_reddot_key"));
    }

    private static int count() {
        return reports("GET Report/ReportActivity").size();
    }

    @Test
    public void channelsAreSavedOnlyWhenUpdateDTChanges() {
        // A first run, stopped and destroyed, leaves the channels saved in the DAO.
        home().pause().stop().destroy();
        ChannelBean yule = NewsChannelDao.getInstance().queryChannels(false).get(0);
        // Selecting one more channel locally makes three selected.
        NewsChannelDao.getInstance().updateSelected(yule, true, 2);
        PrefsUtil.getInstance().putBoolean("channel_reddot_key", false);

        int reports = count();
        ActivityController<HomeActivity> same = home();
        // the home activity is asked for right after the channels: its report marks the channels' answer as in
        until("server answers handled", () -> count() == reports + 1);
        // The server answer carries the same update time, so it is not saved: the local third tab
        // survives and no dot appears.
        assertEquals(Arrays.asList("推荐", "热点", "娱乐"), tabs(same.get()));
        assertEquals(3, NewsChannelDao.getInstance().queryChannels(true).size());
        assertFalse(PrefsUtil.getInstance().getBoolean("channel_reddot_key"));
        same.pause().stop().destroy();

        // A different stored time makes the next server answer count as changed.
        PrefsUtil.getInstance().putString("channel_updata_time_key", "2018-05-01 08:00:00");
        ActivityController<HomeActivity> changed = home();
        // Saving the server's list replaces the local selection with its two channels.
        until("saved", () -> NewsChannelDao.getInstance().queryChannels(true).size() == 2);
        // Pausing and resuming lets the visible tabs catch up with the saved channels, and the red
        // dot returns.
        changed.pause().resume();
        until("news tab follows", () -> tabs(changed.get()).equals(Arrays.asList("推荐", "热点")));
        assertEquals("", badge(changed.get().findViewById(R.id.add_channel_iv)));
    }

    @Test
    public void aFailingChannelRequestIsRetriedOnceNotOverAndOver() throws Exception {
        System.setProperty("api.host", "http://127.0.0.1:1/"); // nothing answers there
        dropApis();
        try {
            HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
            // Two failures means the first try and one retry; the 500 ms wait then shows that no
            // third attempt follows.
            until("the retry failed too", () -> failures() >= 2);
            long t = System.currentTimeMillis();
            until("time for more", () -> System.currentTimeMillis() - t > 500);
            assertEquals(2, failures());
            // After the final failure the loading tip is left in its custom state.
            assertEquals(LoadingTip.LoadStatus.custom, ((LoadingTip) h.findViewById(R.id.news_channel_loadedTip)).getLoadingTip());
        } finally {
            // Restored even on failure, so later tests in this process reach the backend.
            System.setProperty("api.host", Backend.start().getBaseUrl());
        }
    }

    private static long failures() {
        // Counts log lines that are exactly this event, so other events are not counted.
        return logs("MobclickAgent").stream().filter("event hotnews_channel_get_fail"::equals).count();
    }

    @Test
    public void searchBoxOpensTheSearchMenuAndBackClosesItFirst() {
        HomeActivity h = home().get();
        // The search box opens the menu, which covers the bottom bar.
        tap(h.findViewById(R.id.hfv_home));
        assertTrue(NewsParentFragment.getMenuController().isMenuOpened());
        assertTrue(h.findViewById(R.id.search_menu_layout).isShown());
        assertFalse(h.findViewById(R.id.home_bottom_layout).isShown());
        // Back closes the menu first: no toast, and the activity keeps running.
        h.onBackPressed();
        until("closed", () -> h.findViewById(R.id.home_bottom_layout).isShown());
        assertFalse(NewsParentFragment.getMenuController().isMenuOpened());
        assertNull(ShadowToast.getLatestToast());
        assertFalse(h.isFinishing());
    }
}
