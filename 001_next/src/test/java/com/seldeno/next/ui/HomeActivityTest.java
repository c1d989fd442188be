/*
 * Checks the home activity's shell behaviour under Robolectric, each test from a fresh
 * newProcess(). Tabs are driven with tap() and inspected through their fragment tags, and badges
 * through badge() on tab views, where null means none and an empty string means a badge without a
 * count. Events from other components are posted on RxBus under string keys, persistent flags live
 * in PrefsUtil, and read history lives in agg_search.db, which read() edits directly to back-date
 * entries.
 */
package com.seldeno.next.ui;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.common.baserx.RxBus;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.database.NewsHistoryManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static com.seldeno.next.Steps.*;
import static com.seldeno.next.start.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The home shell: tabs, badges, back, the video guide, and what the network, the minute tick and the daily clean-up do. */
@RunWith(RobolectricTestRunner.class)
public class HomeActivityTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    /**
     * A tag with no added fragment makes this throw a NullPointerException rather than return
     * false, so only tabs already created may be asked about.
     */
    private static boolean shown(HomeActivity h, String tag) {
        return h.getSupportFragmentManager().findFragmentByTag(tag).getView().isShown();
    }

    @Test
    public void tabsSwitchRetapRefreshesAndBadgesFollowTheirEventsAndPrefs() {
        ActivityController<HomeActivity> c = home();
        HomeActivity h = c.get();
        tap(h.findViewById(R.id.btn_video));
        until("video rows", () -> texts(h).contains("看看视频"));
        assertFalse(shown(h, "newsParentFragment"));
        int rows = rows(h);
        // Tapping the tab that is already selected refreshes it, so the row count must grow.
        tap(h.findViewById(R.id.btn_video));
        until("video refreshed", () -> rows(h) > rows);

        View news = h.findViewById(R.id.btn_news), mineIcon = h.findViewById(R.id.img_mine);
        // A count posted on these keys becomes the tab's badge text, and an empty payload gives a
        // badge without a count.
        RxBus.getInstance().post("NEWS_REFRESH_TIPS", 5);
        RxBus.getInstance().post("RX_BUS_DOWNLOAD_ADD_BADGE", "");
        until("badges", () -> "5".equals(badge(news)) && "".equals(badge(mineIcon)));
        RxBus.getInstance().post("NEWS_REFRESH_TIPS_HIDE", 0);
        until("news badge gone", () -> badge(news) == null);
        PrefsUtil.getInstance().putBoolean("bottom_news_version_add_badge", true); // an upgrade was found
        // Pausing and resuming makes the activity read the badge flag from prefs again, so the
        // upgrade badge appears on the mine tab.
        c.pause().resume();
        assertEquals("新", badge(h.findViewById(R.id.btn_mine)));
        // Opening the mine tab clears both mine badges and resets the stored download badge flag.
        tap(h.findViewById(R.id.btn_mine));
        assertTrue(shown(h, "mineFragment"));
        assertNull(badge(mineIcon));
        assertNull(badge(h.findViewById(R.id.btn_mine)));
        assertFalse(PrefsUtil.getInstance().getBoolean("bottom_download__add_badge"));

        View video = h.findViewById(R.id.btn_video);
        // Refreshes are counted from the analytics logs, so the count is taken before the badge is
        // posted and tapped.
        long refreshes = videoRefreshes();
        RxBus.getInstance().post("VIDEO_REFRESH_TIPS", 3);
        until("video badge", () -> "3".equals(badge(video)));
        tap(video); // a tap on the badge refreshes the list
        assertNull(badge(video));
        assertEquals(refreshes + 1, videoRefreshes());
        tap(h.findViewById(R.id.btn_news));
        tap(video); // a switch back without a badge does not
        assertEquals(refreshes + 1, videoRefreshes());
    }

    private static long videoRefreshes() {
        // Counts logged analytics events for the video-icon refresh click; each refresh through a
        // badge tap adds one.
        return logs("MobclickAgent").stream().filter("event hotnews_video_icon_refresh_click"::equals).count();
    }

    @Test
    public void aReleaseBuildLogsNoRequest() throws Exception {
        // Home is built and its news loaded inside the lambda, so start-up requests fall within
        // what loggedWhile returns.
        List<String> logged = loggedWhile(() -> {
            HomeActivity h = home().get();
            until("news", () -> rows(h) > 0);
            return h;
        });
        // No logged line may carry an imei parameter; the whole log text is the failure message.
        assertFalse(logged.toString(), logged.toString().contains("imei="));
    }

    @Test
    public void backRefreshesTheFeedOnceAndASecondPressWithinTwoSecondsExits() {
        HomeActivity h = home().get();
        int rows = rows(h);
        // The first press shows the exit tip and also refreshes the feed.
        h.onBackPressed();
        assertEquals("再按一次退出应用", ShadowToast.getTextOfLatestToast());
        until("feed refreshed", () -> rows(h) > rows);
        // the first press was 2.1 s ago: this one opens a new window
        ReflectionHelpers.setField(h, "lastBackPressTime", System.currentTimeMillis() - 2100);
        h.onBackPressed();
        assertFalse(h.isFinishing());
        h.onBackPressed();
        assertTrue(h.isFinishing());
    }

    @Test
    public void videoGuideShowsOnFocusAndATapInItsHighlightOpensVideo() {
        ActivityController<HomeActivity> c = home();
        // The guide is only set up once the window has focus.
        c.windowFocusChanged(true);
        until("guide", () -> guide(c.get()) != null);
        c.get().onBackPressed(); // ignored while the guide is up
        // The absence of any toast shows the back press was not taken as a first exit press.
        assertNull(ShadowToast.getLatestToast());
        int[] at = new int[2];
        View video = c.get().findViewById(R.id.btn_video);
        video.getLocationOnScreen(at);
        // The touch is at the centre of the video tab in screen coordinates, which lies inside the
        // guide's highlight.
        touch(guide(c.get()), at[0] + video.getWidth() / 2, at[1] + video.getHeight() / 2);
        assertNull(guide(c.get()));
        until("video tab", () -> shown(c.get(), "videoMainFragment"));
    }

    @Test
    public void guideIsShownOnlyOnce() {
        ActivityController<HomeActivity> c = home();
        c.windowFocusChanged(true);
        until("guide", () -> guide(c.get()) != null);
        touch(guide(c.get()), 5, 5); // outside the highlight: closes it, stays on news
        assertNull(guide(c.get()));
        assertTrue(shown(c.get(), "newsParentFragment"));
        // Regaining focus on the same activity and focusing a newly built one both leave the guide
        // closed, so its shown state outlives a single activity.
        c.windowFocusChanged(false).windowFocusChanged(true);
        ActivityController<HomeActivity> again = home();
        again.windowFocusChanged(true);
        until("idle", () -> true);
        assertNull(guide(c.get()));
        assertNull(guide(again.get()));
    }

    @Test
    public void connectivityComingBackLoadsTheChannelsNewsAndFailedAdConfig() {
        // The Application's start-up fetch must finish first, or it could reset the fail flag that
        // is set next.
        until("start fetch done", () -> !PrefsUtil.getInstance().getString("hot_news_ad_config_key").isEmpty());
        PrefsUtil.getInstance().putBoolean("last_request_ad_config_fail", true);
        // network(-1) gives no network; a sticky broadcast is kept and also reaches receivers
        // registered later, such as those of the home built next.
        network(-1);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        HomeActivity h = Robolectric.buildActivity(HomeActivity.class).setup().get();
        LoadingTip tip = h.findViewById(R.id.news_channel_loadedTip);
        // With no network the channel tip switches to its custom state and no channels load.
        until("no channels", () -> tip.getLoadingTip() == LoadingTip.LoadStatus.custom);
        network(ConnectivityManager.TYPE_MOBILE);
        // Coming back on a mobile network must load the channels and news and repeat the ad config
        // request that failed.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        until("channels and news", () -> texts(h).contains("热点") && rows(h) > 0);
        until("ad config", () -> !PrefsUtil.getInstance().getBoolean("last_request_ad_config_fail"));
    }

    @Test
    public void dailyCleanUpRemovesHistoryReadMoreThan30DaysAgo() {
        // day is a long, so 30 * day, 2,592,000,000 ms, does not overflow an int.
        long day = 24 * 3600 * 1000L;
        // Entries one minute either side of 30 days pin the cut-off: older than 30 days is
        // removed, younger stays.
        read("old", 30 * day + 60000);
        read("recent", 30 * day - 60000);
        Robolectric.buildActivity(HomeActivity.class).setup();
        until("old removed", () -> !history().contains("old"));
        assertTrue(history().contains("recent"));
        read("old2", 31 * day); // the same day: no second clean-up
        Robolectric.buildActivity(HomeActivity.class).setup();
        // Nothing changes when no clean-up runs, so a fixed 300 ms is given before checking that
        // the entry survived.
        sleep(300);
        assertTrue(history().contains("old2"));
    }

    /**
     * Inserts the entry through the manager, then rewrites its read_time in the database so it
     * appears to have been read agoMs ago.
     */
    private static void read(String nid, long agoMs) {
        NewsMixedBean bean = new NewsMixedBean();
        bean.setNid(nid);
        NewsHistoryManager.getSingleton().insertHistoryNews(bean).blockingFirst();
        // Flags 0 is SQLiteDatabase.OPEN_READWRITE, which the update below needs.
        SQLiteDatabase db = SQLiteDatabase.openDatabase(RuntimeEnvironment.getApplication().getDatabasePath("agg_search.db").getPath(), null, 0);
        ContentValues v = new ContentValues();
        v.put("read_time", System.currentTimeMillis() - agoMs);
        db.update("history_news_table", v, "news_id = ?", new String[]{nid});
        db.close();
    }

    private static List<String> history() {
        List<String> nids = new java.util.ArrayList<>();
        // Reads up to 100 history entries starting from 0, enough for the few inserted here.
        for (NewsMixedBean b : NewsHistoryManager.getSingleton().queryHistoryNewsDataList(0, 100).blockingFirst()) nids.add(b.getNid());
        return nids;
    }
}
