/*
 * Moves the header up as a vertical nested scroll consumes dy, shifts the content view by the same
 * amount and fades in the collapsed bar. Once the header has risen by range(), it marks itself
 * closed, refuses further nested scrolls and reports onPageCollapsed, until openPager() puts it
 * back at zero. onLayoutChild finds the three views and reapplies the offset after every layout,
 * so moveTo does nothing before the first layout. A fling or a release past half the range
 * finishes the collapse, and a shorter release snaps back open.
 */
package com.seldeno.next.app.home.ui.behavior;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.callback.ChannelCallback;

/**
 * 首页头部（大搜索框 + 常用网址）的滑动行为：新闻列表上滑时头部跟着上移，新闻区域随之上移，
 * 顶部的小搜索框渐显；移到底即收起，之后列表自己滚动，openPager() 重新展开
 */
public class SearchHeaderBehavior extends CoordinatorLayout.Behavior<View> {
    private ChannelCallback callback;
    /**
     * Once true, nested scrolls are refused and every layout pins the header at -range(). Only
     * openPager() clears it.
     */
    private boolean closed;
    /**
     * Null until the first onLayoutChild, which is why moveTo checks it.
     */
    private View header;
    private View content;
    private View collapsedBar;

    public SearchHeaderBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollCallback(ChannelCallback callback) {
        this.callback = callback;
    }

    public boolean isClosed() {
        return closed;
    }

    public void openPager() {
        moveTo(0);
        closed = false;
        if (callback != null) {
            callback.onPageExpanded();
        }
    }

    @Override
    public boolean onLayoutChild(CoordinatorLayout parent, View child, int layoutDirection) {
        // The child is laid out first so that range() reads real heights.
        parent.onLayoutChild(child, layoutDirection);
        header = child;
        content = parent.findViewById(R.id.news_view_content_layout);
        collapsedBar = parent.findViewById(R.id.search_top_bar_collapsed_layout);
        // Heights can change on relayout, so a closed header is pinned again to the new -range().
        moveTo(closed ? -range() : header.getTranslationY());
        return true;
    }

    /**
     * 头部最多上移的距离：收起后只露出顶部小搜索框的高度
     */
    private int range() {
        return header.getHeight() - collapsedBar.getHeight();
    }

    private void moveTo(float translation) {
        if (header == null) {
            return;
        }
        header.setTranslationY(translation);
        // With range 450, the content sits 450 down when the header is open and at 0 when it is
        // fully up, so the content moves exactly with the header.
        content.setTranslationY(range() + translation);
        // At -225 of 450 the alpha is 0.5. A zero range shows the bar fully instead of dividing by
        // zero.
        collapsedBar.setAlpha(range() == 0 ? 1 : -translation / range());
        collapsedBar.setVisibility(translation == 0 ? View.INVISIBLE : View.VISIBLE);
    }

    @Override
    public boolean onStartNestedScroll(CoordinatorLayout parent, View child, View directTargetChild,
                                       View target, int axes, int type) {
        return !closed && (axes & ViewCompat.SCROLL_AXIS_VERTICAL) != 0;
    }

    @Override
    public void onNestedPreScroll(CoordinatorLayout parent, View child, View target, int dx, int dy,
                                  int[] consumed, int type) {
        if (closed) {
            return;
        }
        float current = child.getTranslationY();
        // The offset is clamped to [-range, 0]. From -100 with dy 30 it goes to -130 and consumes
        // 30. With dy -200 it stops at 0 and consumes -100, and the list gets the rest.
        float next = Math.max(-range(), Math.min(0, current - dy));
        consumed[1] = (int) (current - next);
        moveTo(next);
        if (next == -range()) {
            close();
        }
    }

    @Override
    public boolean onNestedPreFling(CoordinatorLayout parent, View child, View target, float velocityX, float velocityY) {
        // Returning true keeps the list from flinging. A negative velocity while open falls
        // through to the list.
        if (!closed && velocityY > 0) {
            moveTo(-range());
            close();
            return true;
        }
        return false;
    }

    @Override
    public void onStopNestedScroll(CoordinatorLayout parent, View child, View target, int type) {
        if (!closed && child.getTranslationY() != 0) {
            // With range 450 (integer half 225), a release at -300 collapses and a release at -200
            // reopens.
            if (-child.getTranslationY() > range() / 2) {
                moveTo(-range());
                close();
            } else {
                moveTo(0);
            }
        }
    }

    private void close() {
        // The flag is set before the callback so that isClosed() already reads true inside
        // onPageCollapsed.
        closed = true;
        if (callback != null) {
            callback.onPageCollapsed();
        }
    }
}
