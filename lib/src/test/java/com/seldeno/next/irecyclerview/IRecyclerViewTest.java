/*
 * Robolectric tests of IRecyclerView's load-more and pull-to-refresh triggers on a 30-item list
 * with two row layouts. setUp builds and lays out a fresh list for each test; the tests then
 * scroll or pull and count how often each listener fires, changing the load-more and refresh
 * states in between.
 */
package com.seldeno.next.irecyclerview;

import android.app.Application;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.view.MotionEvent;
import android.view.View;

import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemRecycleViewAdapter;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemTypeSupport;
import com.seldeno.next.irecyclerview.widget.LoadMoreFooterView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class IRecyclerViewTest {
    private IRecyclerView rv;
    private int loads;
    private int refreshes;

    @Before
    public void setUp() {
        Context ctx = RuntimeEnvironment.getApplication();
        List<String> data = new ArrayList<>();
        // Every third item, i = 0, 3 … 27, is a "two" item, so 10 of the 30 rows use the two-line
        // layout.
        for (int i = 0; i < 30; i++) data.add(i % 3 == 0 ? "two " + i : "one " + i);
        rv = new IRecyclerView(ctx);
        rv.setLayoutManager(new LinearLayoutManager(ctx));
        // 以 "two" 开头的项用两行布局
        rv.setAdapter(new MultiItemRecycleViewAdapter<String>(ctx, data, new MultiItemTypeSupport<String>() {
            @Override
            public int getLayoutId(int itemType) {
                return itemType == 2 ? android.R.layout.simple_list_item_2 : android.R.layout.simple_list_item_1;
            }

            @Override
            public int getItemViewType(int position, String s) {
                return s.startsWith("two") ? 2 : 1;
            }
        }) {
            @Override
            public void convert(ViewHolderHelper helper, String s) {
                // Only text1 is set, so the second line of two-line rows stays as the layout
                // leaves it.
                helper.setText(android.R.id.text1, s);
            }
        });
        rv.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(View loadMoreView) {
                loads++;
            }
        });
        rv.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh() {
                refreshes++;
            }
        });
        // 480 by 800 pixels; the first scroll of 200 px must stay short of the end for the first
        // assertion to hold.
        rv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        rv.layout(0, 0, 480, 800);
    }

    @Test
    public void loadMoreFiresAtTheEndOnlyWhileMoreCanCome() {
        rv.scrollBy(0, 200);
        assertEquals(0, loads);
        // A scroll of 100000 px stops at the bottom and triggers exactly one load.
        rv.scrollBy(0, 100000);
        assertEquals(1, loads);
        // 状态为 LOADING 时不重复触发
        scrollUpAndToEnd();
        assertEquals(1, loads);
        // THE_END blocks further loads, while GONE lets the next scroll to the end load again.
        rv.setLoadMoreStatus(LoadMoreFooterView.Status.THE_END);
        scrollUpAndToEnd();
        assertEquals(1, loads);
        rv.setLoadMoreStatus(LoadMoreFooterView.Status.GONE);
        scrollUpAndToEnd();
        assertEquals(2, loads);
    }

    @Test
    public void refreshFiresOncePerPullPastTheHeader() {
        // A 40 px pull stays short of the refresh threshold; 400 px passes it.
        pull(40);
        assertEquals(0, refreshes);
        pull(400);
        assertEquals(1, refreshes);
        // While refreshing, another pull does not fire; setRefreshing(false) re-arms it.
        pull(400);
        assertEquals(1, refreshes);
        rv.setRefreshing(false);
        pull(400);
        assertEquals(2, refreshes);
    }

    private void scrollUpAndToEnd() {
        // Scrolling up 300 px first makes the next long scroll arrive at the end again.
        rv.scrollBy(0, -300);
        rv.scrollBy(0, 100000);
    }

    private void pull(int distance) {
        // Down at y 100, a 10 px move, the full move, then up at the end point.
        touch(MotionEvent.ACTION_DOWN, 100);
        touch(MotionEvent.ACTION_MOVE, 110);
        touch(MotionEvent.ACTION_MOVE, 100 + distance);
        touch(MotionEvent.ACTION_UP, 100 + distance);
    }

    private void touch(int action, float y) {
        // All touches are at x 240, the middle of the 480 px width, with zero times and meta
        // state.
        MotionEvent e = MotionEvent.obtain(0, 0, action, 240, y, 0);
        rv.dispatchTouchEvent(e);
        e.recycle();
    }
}
