/*
 * Tests the channel manager opened from home's add button, with mine and more shown as two grids.
 * A tap moves a channel between the grids, and a long-press drag reorders mine. Fixed channels
 * neither move nor let others pass them. The list stored through SearchDao decides the tabs, and
 * home follows the manager only after it is left. The fields are shared by the helpers: home must
 * be opened before openManager(), which fills manager, mine and more.
 */
package com.seldeno.next.app.home.news.tab.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.search.db.SearchDao;
import com.seldeno.next.app.home.ui.SearchMainActivity;
import com.seldeno.next.bean.NewsChannelBean;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.seldeno.next.app.home.HomeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The channel manager: taps move channels, long-press drags reorder them, the table keeps them, home follows. */
@RunWith(RobolectricTestRunner.class)
public class NewsChannelActivityTest {
    private SearchMainActivity home;
    private ActivityController<NewsChannelActivity> manager;
    private RecyclerView mine;
    private RecyclerView more;

    /** A manager left open could take its server answer into the next test's database: close it as a user leaves. */
    @After
    public void closeManager() {
        // Skipped when leaveManager() has already destroyed the manager.
        if (manager != null && !manager.get().isDestroyed()) manager.pause().stop().destroy();
    }

    private void openManager() {
        tap(home.findViewById(R.id.add_channel_iv));
        // The manager is built from the intent home just started, so it receives what a real tap
        // sends.
        manager = Robolectric.buildActivity(NewsChannelActivity.class, shadowOf(home).getNextStartedActivity()).setup();
        mine = (RecyclerView) manager.get().findViewById(R.id.news_channel_mine_rv);
        more = (RecyclerView) manager.get().findViewById(R.id.news_channel_more_rv);
        // Both grids must have children before any tap or drag uses their indexes.
        until("both grids", () -> mine.getChildCount() > 0 && more.getChildCount() > 0);
    }

    private void leaveManager() {
        // Finishing alone does not run the rest of the lifecycle under Robolectric, so pause, stop
        // and destroy are driven here.
        tap(manager.get().findViewById(com.seldeno.next.common.R.id.lib_ntb_back));
        assertTrue(manager.get().isFinishing());
        manager.pause().stop().destroy();
    }

    /**
     * Reads the attached children in order, which is the order the grid shows.
     */
    private static List<String> titles(RecyclerView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getChildCount(); i++) {
            titles.add(((TextView) grid.getChildAt(i).findViewById(R.id.news_channel_tv)).getText().toString());
        }
        return titles;
    }

    /** Long-presses the from-th channel of "mine" and drags it just past the to-th one. */
    private void dragMine(int from, int to) {
        View a = mine.getChildAt(from);
        View b = mine.getChildAt(to);
        // The drag stays on a's vertical centre, so it runs sideways across the grid.
        float y = a.getTop() + a.getHeight() / 2f;
        // Ends 20 px past b's centre in the direction of travel. For dragMine(3, 2), b lies left
        // of a, so signum is -1 and the drop lands 20 px left of b's centre.
        float past = Math.signum(b.getLeft() - a.getLeft()) * 20;
        drag(mine, a.getLeft() + a.getWidth() / 2f, y, b.getLeft() + b.getWidth() / 2f + past, y, 1000);
        tap(mine); // lets the drop settle
    }

    /** Stores a channel list as the program stores the server's: each "title category", then f (fixed) or s (selected). */
    private static void store(String... channels) {
        List<NewsChannelBean.ChannelBean> list = new ArrayList<>();
        for (String channel : channels) {
            // The appended " -" makes f[2] always exist: "本地 bendi" splits to 本地, bendi, -, which
            // is neither f nor s, while "本地 bendi f" gives f.
            String[] f = (channel + " -").split(" ");
            NewsChannelBean.ChannelBean bean = new NewsChannelBean.ChannelBean();
            bean.setTitle(f[0]);
            bean.setCategory(f[1]);
            bean.setFixed(f[2].equals("f") ? 1 : 0);
            bean.setChannelSelected(f[2].equals("s") ? 1 : 0);
            list.add(bean);
        }
        // A one-element array lets the callback set the flag, and the wait holds until the insert
        // has finished.
        final boolean[] stored = {false};
        SearchDao.getSingleton().insertChannelList(list).subscribe(l -> stored[0] = true);
        until("the list stored", () -> stored[0]);
    }

    private void awaitTabs(final String... titles) {
        until("tabs " + Arrays.toString(titles), () -> tabs(home).equals(Arrays.asList(titles)));
    }

    @Test
    public void tapsMoveChannelsDragsReorderThemAndHomeTabsFollowOnLeaving() throws Exception {
        home = openHome();
        openManager();
        assertEquals(Arrays.asList("推荐", "热点"), titles(mine));
        assertEquals(Arrays.asList("娱乐", "科技", "体育", "时尚", "军事"), titles(more));
        // Three taps on more's first cell move 娱乐, 科技 and 体育 into mine. Tapping mine's index 4
        // (体育) sends it back to the end of more, behind 时尚 and 军事.
        for (int i = 0; i < 3; i++) {
            tap(more.getChildAt(0));
        }
        tap(mine.getChildAt(4));
        assertEquals(Arrays.asList("推荐", "热点", "娱乐", "科技"), titles(mine));
        assertEquals(Arrays.asList("时尚", "军事", "体育"), titles(more));
        // Dragging 科技 (index 3) just past 娱乐 (index 2) swaps them.
        dragMine(3, 2);
        assertEquals(Arrays.asList("推荐", "热点", "科技", "娱乐"), titles(mine));
        leaveManager();
        awaitTabs("推荐", "热点", "科技", "娱乐");
    }

    @Test
    public void fixedChannelsNeitherMoveNorLetOthersPassThem() throws Exception {
        home = openHome();
        openManager();
        // Only 娱乐 joins mine. Tapping the fixed 推荐 does nothing, and dragging onto indexes 0 and 1
        // cannot pass the fixed 推荐 and 热点.
        tap(more.getChildAt(0));
        tap(mine.getChildAt(0));
        dragMine(1, 0);
        dragMine(2, 1);
        assertEquals(Arrays.asList("推荐", "热点", "娱乐"), titles(mine));
        assertEquals(Arrays.asList("科技", "体育", "时尚", "军事"), titles(more));
    }

    @Test
    public void theStoredChannelsAreReplacedOnlyWhenTheServerListDiffers() throws Exception {
        // a stored list of another length gives way to the server's
        store("本地 bendi f");
        // After the one-channel list gives way, the tabs are the two fixed ones again.
        home = openHome();
        awaitTabs("推荐", "热点");
        // and so does one of the same length with other channels
        store("推荐 youlike f", "本地 bendi", "旧闻 jiuwen", "老歌 laoge", "往事 wangshi", "昨日 zuori", "去年 qunian");
        home = openHome();
        awaitTabs("推荐", "热点");
        // one of the same length stays: the user's choice outlives a restart
        openManager();
        // Adding 娱乐 here makes the stored list differ from the server's only in its selection, so
        // after the reopen it stays.
        tap(more.getChildAt(0));
        leaveManager();
        awaitTabs("推荐", "热点", "娱乐");
        home = openHome(); // waits for the page's news, which come after the server's channels
        awaitTabs("推荐", "热点", "娱乐");
        openManager();
        assertEquals(Arrays.asList("推荐", "热点", "娱乐"), titles(mine));
    }

    @Test
    public void aStoredChannelMarkedSelectedIsMine() throws Exception {
        // The s mark on 娱乐 alone makes it mine, behind the two fixed channels.
        store("推荐 youlike f", "热点 redian f", "娱乐 yule s", "科技 keji", "体育 tiyu", "时尚 shishang", "军事 junshi");
        home = openHome();
        awaitTabs("推荐", "热点", "娱乐");
    }

    @Test
    public void aChannelTappedInMoreJoinsAnEmptyMine() throws Exception {
        newProcess();
        store("推荐 youlike", "热点 redian", "娱乐 yule", "科技 keji", "体育 tiyu", "时尚 shishang", "军事 junshi");
        // Built without home, over a list with no fixed or selected channel, so mine starts empty
        // and more holds all seven.
        manager = Robolectric.buildActivity(NewsChannelActivity.class).setup();
        mine = (RecyclerView) manager.get().findViewById(R.id.news_channel_mine_rv);
        more = (RecyclerView) manager.get().findViewById(R.id.news_channel_more_rv);
        until("the more grid", () -> more.getChildCount() == 7);
        // Tapping 热点 at index 1 makes it mine's only channel, and the rest of more keeps its
        // order.
        tap(more.getChildAt(1));
        assertEquals(Arrays.asList("热点"), titles(mine));
        assertEquals(Arrays.asList("推荐", "娱乐", "科技", "体育", "时尚", "军事"), titles(more));
    }
}
