/*
 * Lets an ItemTouchHelper reorder items by drag only. Items can move in four directions in a grid
 * layout and only up or down in any other layout. Each step over another holder goes to the
 * ItemMoveListener as a pair of adapter positions, and its boolean return tells the helper whether
 * the move took place. Starting a drag by long press can be switched off.
 */
package com.seldeno.next.app.home.ui.widget;

import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

/**
 * 频道长按拖拽排序：拖动时把移动交给 ItemMoveListener，长按拖拽可由调用方开关
 */
public class ItemDragHelperCallback extends ItemTouchHelper.Callback {
    private final ItemMoveListener itemMoveListener;
    /**
     * Starts true. When false, a long press no longer begins a drag.
     */
    private boolean longPressEnabled = true;

    public ItemDragHelperCallback(ItemMoveListener itemMoveListener) {
        this.itemMoveListener = itemMoveListener;
    }

    public void setLongPressEnabled(boolean longPressEnabled) {
        this.longPressEnabled = longPressEnabled;
    }

    @Override
    public boolean isLongPressDragEnabled() {
        return longPressEnabled;
    }

    @Override
    public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
        int dragFlags = recyclerView.getLayoutManager() instanceof GridLayoutManager
                ? ItemTouchHelper.UP | ItemTouchHelper.DOWN | ItemTouchHelper.LEFT | ItemTouchHelper.RIGHT
                : ItemTouchHelper.UP | ItemTouchHelper.DOWN;
        // A swipe flag of 0 means the helper never swipes, so onSwiped is never reached.
        return makeMovementFlags(dragFlags, 0);
    }

    @Override
    public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
        // The listener must move its own data. Returning false tells the helper the holders did
        // not swap.
        return itemMoveListener.onItemMove(source.getAdapterPosition(), target.getAdapterPosition());
    }

    @Override
    public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {
    }

    public interface ItemMoveListener {
        boolean onItemMove(int fromPosition, int toPosition);
    }
}
