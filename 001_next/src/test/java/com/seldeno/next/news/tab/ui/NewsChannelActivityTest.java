/*
 * Opens the channel editor from the home screen's add button, edits its two lists by taps and a
 * simulated drag, then checks the adapters, the NewsChannelDao table and the home tabs after
 * returning. The two titles helpers turn either an adapter's items or a query's rows into ordered
 * title lists, so every state is compared as plain strings. The home controller is paused and
 * stopped while the editor runs, then restarted and resumed, the way the activity stack would do
 * it.
 */
package com.seldeno.next.news.tab.ui;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.bean.NewsChannelBean.ChannelBean;
import com.seldeno.next.database.NewsChannelDao;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.CommonRecycleViewAdapter;
import com.seldeno.next.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.seldeno.next.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The channel editor: mine and more from the local table, tap to move, drag to reorder, kept, and the news tab follows. */
@RunWith(RobolectricTestRunner.class)
public class NewsChannelActivityTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    /**
     * The cast is unchecked because getAdapter returns a plain adapter; getAll gives the channels
     * in the order shown.
     */
    @SuppressWarnings("unchecked")
    private static List<String> titles(RecyclerView rv) {
        List<String> out = new ArrayList<>();
        for (ChannelBean c : ((CommonRecycleViewAdapter<ChannelBean>) rv.getAdapter()).getAll()) out.add(c.getTitle());
        return out;
    }

    private static List<String> titles(List<ChannelBean> channels) {
        List<String> out = new ArrayList<>();
        for (ChannelBean c : channels) out.add(c.getTitle());
        return out;
    }

    @Test
    public void tapMovesDragReordersBothAreKeptAndTheNewsTabFollows() {
        ActivityController<HomeActivity> home = home();
        tap(home.get().findViewById(R.id.add_channel_iv));
        // The add button starts the editor by intent, and that same intent builds the editor so it
        // gets whatever extras home sent.
        Intent open = shadowOf(home.get()).getNextStartedActivity();
        home.pause().stop();
        NewsChannelActivity e = Robolectric.buildActivity(NewsChannelActivity.class, open).setup().get();
        RecyclerView mine = e.findViewById(R.id.news_channel_mine_rv), more = e.findViewById(R.id.news_channel_more_rv);
        // The selected channels come from the table asynchronously; two are expected before any
        // edit.
        until("channels", () -> titles(mine).size() == 2);
        assertEquals(Arrays.asList("娱乐", "科技", "体育", "时尚", "军事"), titles(more));
        // A tap on a channel in the lower list moves it to the end of the upper list. The fixed
        // first channel ignores taps, so the upper list ends with four.
        tap(e, "娱乐");
        tap(e, "科技");
        tap(e, "推荐"); // fixed: stays
        assertEquals(Arrays.asList("推荐", "热点", "娱乐", "科技"), titles(mine));
        // Drags the item at position 3 onto position 2, swapping the last two channels.
        drag(mine, 3, 2);
        List<String> order = Arrays.asList("推荐", "热点", "科技", "娱乐");
        assertEquals(order, titles(mine));
        // The new order is written to the table later, so queryChannels(true) is polled until it
        // matches.
        until("kept", () -> titles(NewsChannelDao.getInstance().queryChannels(true)).equals(order));
        assertEquals(Arrays.asList("体育", "时尚", "军事"), titles(NewsChannelDao.getInstance().queryChannels(false)));
        e.finish();
        // Restarting and resuming brings home back. The index check proves the new order and not
        // only the same set of tabs.
        home.restart().resume();
        until("news tab follows", () -> texts(home.get()).containsAll(order)
                && texts(home.get()).indexOf("科技") < texts(home.get()).indexOf("娱乐"));
    }

    /** A long press on item from, then the finger moves onto item to and lets go. */
    private static void drag(RecyclerView rv, int from, int to) {
        // Both rows must be laid out: findViewByPosition returns null for a row that is not shown,
        // and the next line would then throw.
        View a = rv.getLayoutManager().findViewByPosition(from), b = rv.getLayoutManager().findViewByPosition(to);
        // The press starts at the centre of the dragged row. The target point passes the target's
        // centre by a third of the distance between the two rows; for example, with rows at left
        // 200 and 0, each 200 wide, the target x is 100 minus 200/3, about 33.
        float x = a.getLeft() + a.getWidth() / 2f, y = a.getTop() + a.getHeight() / 2f;
        // a finger goes a little past the target's middle
        float tx = b.getLeft() + b.getWidth() / 2f + (b.getLeft() - a.getLeft()) / 3f, ty = b.getTop() + b.getHeight() / 2f + (b.getTop() - a.getTop()) / 3f;
        // Every event of the gesture shares this down time, as the events of one touch sequence
        // must.
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // Idles 800 ms of main-looper time, longer than the platform's long-press timeout, so the
        // list is in drag mode before the first move.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        // Five equal steps with the looper idled after each, so the drag handling sees the finger
        // cross into the target instead of jumping there.
        for (int i = 1; i <= 5; i++) {
            rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x + (tx - x) * i / 5, y + (ty - y) * i / 5, 0));
            shadowOf(Looper.getMainLooper()).idle();
        }
        rv.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, tx, ty, 0));
        // Lets the drop and any item animation finish before the lists are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
