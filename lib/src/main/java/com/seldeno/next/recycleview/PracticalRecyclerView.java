/*
 * Wraps a RecyclerView in a SwipeRefreshLayout and switches between content, loading, empty and
 * error views. It also shows a single load-more, no-more or failed row at the end of the list. It
 * registers an Observer on the adapter's SectionedData, and every event it receives passes through
 * onEvent. onEvent updates the loadingMore and noMore flags, swaps the tail row and picks the
 * visible state view. Scrolling to the last row, or clicking the failed row, asks the data to
 * start a load-more, and that request comes back as a LoadMoreEvent.
 */
package com.seldeno.next.recycleview;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import com.seldeno.next.common.R;
import com.seldeno.next.recycleview.event.DataChangedEvent;
import com.seldeno.next.recycleview.event.LoadMoreEvent;
import com.seldeno.next.recycleview.event.LoadMoreFailedEvent;
import com.seldeno.next.recycleview.event.LoadMoreFinishedEvent;
import com.seldeno.next.recycleview.event.NoMoreEvent;
import com.seldeno.next.recycleview.event.RefreshEvent;

import java.util.Observable;
import java.util.Observer;

/**
 * 列表 + 加载中/空/出错视图 + 加载更多（末尾显示加载中/没有更多/加载失败）。
 * 各状态布局来自属性 loading_layout、empty_layout、error_layout、load_more_layout、no_more_layout、
 * load_more_failed_layout（缺省 default_*_layout）。显示什么由 Adapter 的 SectionedData 发出的事件决定。
 */
public class PracticalRecyclerView extends FrameLayout {

    /** 加载更多监听 */
    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recycler;
    private View contentView, loadingView, emptyView, errorView;
    /**
     * These rows are put into the tail section one at a time by setTail.
     */
    private ViewItem loadMoreItem, noMoreItem, loadMoreFailedItem;
    private AbstractAdapter adapter;
    private OnLoadMoreListener loadMoreListener;
    private boolean autoLoad = true;
    private boolean loadMoreViewEnabled = true;
    /**
     * True from a LoadMoreEvent until a finished, failed or no-more event. It keeps scrolling from
     * asking for a second load while one is running.
     */
    private boolean loadingMore;
    /**
     * Set by NoMoreEvent and cleared only by RefreshEvent or a new adapter. While set, scrolling
     * does not auto-load.
     */
    private boolean noMore;

    /**
     * Adapts java.util.Observable notifications from SectionedData to onEvent.
     */
    private final Observer observer = new Observer() {
        @Override
        public void update(Observable o, Object event) {
            onEvent(event);
        }
    };

    public PracticalRecyclerView(Context context) {
        this(context, null);
    }

    public PracticalRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflates the shared layout into this view, and the lookups below take their children
        // from it.
        inflate(context, R.layout.recycler_layout, this);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.practical_swipe_refresh);
        // 没有刷新监听，只在 RefreshEvent 时显示刷新圈
        swipeRefresh.setEnabled(false);
        recycler = (RecyclerView) findViewById(R.id.practical_recycler);
        contentView = findViewById(R.id.practical_content);
        loadingView = findViewById(R.id.practical_loading);
        emptyView = findViewById(R.id.practical_empty);
        errorView = findViewById(R.id.practical_error);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PracticalRecyclerView);
        LayoutInflater inflater = LayoutInflater.from(context);
        // 末尾视图的布局参数借 FrameLayout 生成（RecyclerView 此时还没有 LayoutManager），加入列表时再转换
        FrameLayout tmp = new FrameLayout(context);
        // The state layouts are attached into their containers. show() then toggles only the
        // containers.
        inflater.inflate(a.getResourceId(R.styleable.PracticalRecyclerView_loading_layout, R.layout.default_loading_layout), (FrameLayout) loadingView, true);
        inflater.inflate(a.getResourceId(R.styleable.PracticalRecyclerView_empty_layout, R.layout.default_empty_layout), (FrameLayout) emptyView, true);
        inflater.inflate(a.getResourceId(R.styleable.PracticalRecyclerView_error_layout, R.layout.default_error_layout), (FrameLayout) errorView, true);
        loadMoreItem = new ViewItem(inflater.inflate(a.getResourceId(R.styleable.PracticalRecyclerView_load_more_layout, R.layout.default_load_more_layout), tmp, false));
        noMoreItem = new ViewItem(inflater.inflate(a.getResourceId(R.styleable.PracticalRecyclerView_no_more_layout, R.layout.default_no_more_layout), tmp, false));
        View failed = inflater.inflate(a.getResourceId(R.styleable.PracticalRecyclerView_load_more_failed_layout, R.layout.default_load_more_failed_layout), tmp, false);
        // Recycled after the last attribute read, as TypedArray requires.
        a.recycle();
        loadMoreFailedItem = new ViewItem(failed);
        failed.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击重试
                if (adapter != null) adapter.data.notifyLoadMore();
            }
        });
        // The auto-load trigger needs a downward scroll, at least one data item and a
        // LinearLayoutManager (or a subclass), and the last visible row must be the last row
        // overall. For example, with 1 header and 20 items, getItemCount() is 21, and loading
        // fires once position 20 is visible.
        recycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView rv, int dx, int dy) {
                // 向下滚到最后一行时自动加载更多
                if (dy > 0 && autoLoad && !loadingMore && !noMore && loadMoreListener != null && adapter != null
                        && adapter.getDataSize() > 0 && rv.getLayoutManager() instanceof LinearLayoutManager
                        && ((LinearLayoutManager) rv.getLayoutManager()).findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    adapter.data.notifyLoadMore();
                }
            }
        });
    }

    public void setLayoutManager(RecyclerView.LayoutManager layout) {
        recycler.setLayoutManager(layout);
    }

    public void setAutoLoadEnable(boolean enable) {
        autoLoad = enable;
    }

    /** false 时加载更多不在末尾显示加载中视图（仍回调监听） */
    public void setLoadMoreViewEnabled(boolean enable) {
        loadMoreViewEnabled = enable;
    }

    public void setLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
    }

    /**
     * The old adapter's data is unobserved first, so its later events cannot change this view. The
     * flags reset so that auto-loading works again for the new data.
     */
    public void setAdapter(AbstractAdapter adapter) {
        if (this.adapter != null) {
            this.adapter.data.deleteObserver(observer);
        }
        this.adapter = adapter;
        loadingMore = false;
        noMore = false;
        adapter.data.addObserver(observer);
        recycler.setAdapter(adapter);
        show(contentView);
    }

    /** 同 setAdapter，但先显示加载中视图，直到数据变化 */
    public void setAdapterWithLoading(AbstractAdapter adapter) {
        // setAdapter shows the content view first, and this call overrides it until a data event
        // arrives.
        setAdapter(adapter);
        show(loadingView);
    }

    /** 结束加载更多：去掉末尾的加载中视图，可再次加载 */
    public void closeLoadingMore() {
        if (adapter != null) adapter.data.notifyLoadMoreFinished();
    }

    private void onEvent(Object event) {
        if (event instanceof DataChangedEvent) {
            // A data change always ends a refresh spinner. The tail offset is 0 only when there
            // are no header, data or footer rows, so, for example, an adapter holding just a
            // footer still shows the content view.
            swipeRefresh.setRefreshing(false);
            show(adapter.data.tailSection.getOffset() == 0 ? emptyView : contentView);
        } else if (event instanceof LoadMoreEvent) {
            // The flag is set before calling the listener, so a scroll during the callback cannot
            // start a second load.
            loadingMore = true;
            setTail(loadMoreViewEnabled ? loadMoreItem : null);
            if (loadMoreListener != null) loadMoreListener.onLoadMore();
        } else if (event instanceof LoadMoreFinishedEvent) {
            loadingMore = false;
            setTail(null);
        } else if (event instanceof LoadMoreFailedEvent) {
            loadingMore = false;
            // With no data at all, a failed load replaces the whole list with the error view
            // instead of adding a retry row.
            if (adapter.getDataSize() == 0) {
                setTail(null);
                show(errorView);
            } else {
                setTail(loadMoreFailedItem);
            }
        } else if (event instanceof NoMoreEvent) {
            loadingMore = false;
            noMore = true;
            setTail(noMoreItem);
        } else if (event instanceof RefreshEvent) {
            // Clearing noMore lets scrolling load more again after a refresh.
            noMore = false;
            swipeRefresh.setRefreshing(true);
        } else {
            // 头部、尾部、末尾段变了
            adapter.notifyDataSetChanged();
            // This also brings the list back when the empty, loading or error view was showing.
            show(contentView);
        }
    }

    /** 末尾段只放一个视图（或不放） */
    private void setTail(ItemView item) {
        // The new row goes at the offset the old one was removed from. For example, at offset 21,
        // replacing no-more with load-more sends removed(21) and then inserted(21).
        SectionedData.Section tail = adapter.data.tailSection;
        int position = tail.getOffset();
        if (tail.size() > 0) {
            tail.clear();
            adapter.notifyItemRemoved(position);
        }
        if (item != null) {
            tail.append(item);
            adapter.notifyItemInserted(position);
        }
    }

    /**
     * Exactly one of the four containers is visible after each call.
     */
    private void show(View view) {
        contentView.setVisibility(view == contentView ? VISIBLE : GONE);
        loadingView.setVisibility(view == loadingView ? VISIBLE : GONE);
        emptyView.setVisibility(view == emptyView ? VISIBLE : GONE);
        errorView.setVisibility(view == errorView ? VISIBLE : GONE);
    }
}
