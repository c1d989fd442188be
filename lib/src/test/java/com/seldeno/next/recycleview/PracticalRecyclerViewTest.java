/*
 * Robolectric tests that drive a PracticalRecyclerView through its adapter's data events and check
 * three things: which one of its four state views is visible, the text of the row after the items,
 * and how often the load-more listener runs. setUp builds a fresh view, adapter and counting
 * listener before each test, so no state carries from one test to the next. layout() forces a
 * 480×800 measure and layout so the inner RecyclerView has a size, builds its rows and can scroll.
 */
package com.seldeno.next.recycleview;

import android.app.Application;
import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldeno.next.common.R;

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
public class PracticalRecyclerViewTest {
    private Context ctx;
    private PracticalRecyclerView prv;
    private ItemAdapter adapter;
    /**
     * Counts load-more callbacks; it starts at zero in every test because JUnit makes a new
     * instance of the class for each test method.
     */
    private int loads;

    /**
     * Every item reports type 0, so all rows share one view type and one holder class.
     */
    static class Item implements ItemType {
        @Override
        public int itemType() {
            return 0;
        }
    }

    /**
     * Inflates the platform's simple_list_item_1 row; setData does nothing, because the tests only
     * count rows and read the tail row.
     */
    static class Holder extends AbstractViewHolder<Item> {
        Holder(ViewGroup parent) {
            super(parent, android.R.layout.simple_list_item_1);
        }

        @Override
        public void setData(Item data) {
        }
    }

    static class ItemAdapter extends AbstractAdapter<Item, Holder> {
        @Override
        protected Holder createItemViewHolder(ViewGroup parent, int viewType) {
            return new Holder(parent);
        }

        @Override
        protected void bindItem(Holder holder, int position) {
            holder.setData(get(position));
        }
    }

    @Before
    public void setUp() {
        ctx = RuntimeEnvironment.getApplication();
        prv = new PracticalRecyclerView(ctx);
        prv.setLayoutManager(new LinearLayoutManager(ctx));
        adapter = new ItemAdapter();
        // Connected before any data event, so the first state the tests see is the loading view.
        prv.setAdapterWithLoading(adapter);
        prv.setLoadMoreListener(new PracticalRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }
        });
    }

    @Test
    public void showsLoadingEmptyErrorContentAndNoMoreFromEvents() {
        // No data event has been sent yet.
        assertShown(R.id.practical_loading);
        // A data change with zero items must switch to the empty view.
        adapter.data.notifyDataChanged();
        assertShown(R.id.practical_empty);
        adapter.data.notifyLoadMoreFailed();
        assertShown(R.id.practical_error);
        // addAll alone has to move the view to content, so adding items must notify without a
        // separate event.
        adapter.addAll(items(3));
        assertShown(R.id.practical_content);
        adapter.data.notifyNoMore();
        // Without this layout no row holders exist, and findViewHolderForAdapterPosition would
        // return null.
        layout();
        RecyclerView recycler = (RecyclerView) prv.findViewById(R.id.practical_recycler);
        // Position 3 is the first row after the three items (positions 0 to 2), where the no-more
        // text is expected.
        TextView tail = (TextView) recycler.findViewHolderForAdapterPosition(3).itemView;
        assertEquals(ctx.getString(R.string.no_more), tail.getText().toString());
    }

    @Test
    public void autoLoadMoreCallsListenerOnceUntilClosed() {
        adapter.addAll(items(30));
        layout();
        RecyclerView recycler = (RecyclerView) prv.findViewById(R.id.practical_recycler);
        // Scrolls far past any possible content height to reach the end of the list.
        recycler.scrollBy(0, 100000);
        assertEquals(1, loads);
        // 31 = the 30 items plus one extra row added when loading more starts.
        assertEquals(31, adapter.getItemCount());
        recycler.scrollBy(0, -300);
        // Reaching the end again while that extra row is still shown must not call the listener a
        // second time.
        recycler.scrollBy(0, 100000);
        assertEquals(1, loads);
        prv.closeLoadingMore();
        // closeLoadingMore removes the extra row (back to 30) and allows the next end-of-list
        // scroll to trigger a new load.
        assertEquals(30, adapter.getItemCount());
        recycler.scrollBy(0, -300);
        recycler.scrollBy(0, 100000);
        assertEquals(2, loads);
    }

    /**
     * Exactly one of the four state views must be VISIBLE; the other three must be GONE, not
     * INVISIBLE.
     */
    private void assertShown(int id) {
        int[] ids = {R.id.practical_loading, R.id.practical_empty, R.id.practical_error, R.id.practical_content};
        for (int each : ids) {
            assertEquals(each == id ? View.VISIBLE : View.GONE, prv.findViewById(each).getVisibility());
        }
    }

    private void layout() {
        prv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        prv.layout(0, 0, 480, 800);
    }

    /**
     * Builds n separate Item objects for the adapter.
     */
    private static List<Item> items(int n) {
        List<Item> list = new ArrayList<>();
        for (int i = 0; i < n; i++) list.add(new Item());
        return list;
    }
}
