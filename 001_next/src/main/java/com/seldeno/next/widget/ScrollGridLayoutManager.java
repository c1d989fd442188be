/*
 * A GridLayoutManager that refuses vertical scrolling, so a RecyclerView using it lays out all its
 * rows and the enclosing page scrolls them.
 */
package com.seldeno.next.widget;

import android.content.Context;
import android.support.v7.widget.GridLayoutManager;

/**
 * 不自己滚动的网格布局，列表随外层页面一起滚动
 */
public class ScrollGridLayoutManager extends GridLayoutManager {

    public ScrollGridLayoutManager(Context context, int spanCount) {
        super(context, spanCount);
    }

    @Override
    public boolean canScrollVertically() {
        // Returning false keeps the RecyclerView from taking vertical drags for itself.
        return false;
    }
}
