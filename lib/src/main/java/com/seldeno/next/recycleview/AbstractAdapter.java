/*
 * Backs a RecyclerView with one SectionedData whose header, data, footer and tail sections make up
 * the list. Data items get their view types from the item and their holders from the subclass
 * hooks. Every other position holds an ItemView, which gets a negative view type and a holder
 * wrapping its own view. The addAll and remove methods send the matching RecyclerView change
 * notification and then tell the data's observers.
 */
package com.seldeno.next.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * PracticalRecyclerView 的 Adapter：数据放在 SectionedData（头部、数据、尾部、末尾四段拼成一个列表）。
 * 子类实现 createItemViewHolder/bindItem 两个钩子（RecyclerView.Adapter 的 createViewHolder/bindViewHolder 是 final）。
 * 文中 position 都是整个列表里的位置（有头部时含头部）。
 */
public abstract class AbstractAdapter<T extends ItemType, VH extends AbstractViewHolder<T>>
        extends RecyclerView.Adapter<AbstractViewHolder> {
    /**
     * Package-private so PracticalRecyclerView can reach the sections and register its observer on
     * the same SectionedData.
     */
    final SectionedData<T> data = new SectionedData<>();
    /** 非数据项的 ItemView，viewType 为 -1 - 下标 */
    private final List<ItemView> itemViews = new ArrayList<>();

    public AbstractAdapter() {
    }

    /**
     * Receives only view types of 0 or more, which come from a data item's itemType().
     */
    protected abstract VH createItemViewHolder(ViewGroup parent, int viewType);

    protected abstract void bindItem(VH holder, int position);

    @Override
    public final AbstractViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Negative types are reserved for ItemViews, so a data item whose itemType() is negative
        // would be looked up in itemViews instead.
        if (viewType >= 0) {
            return createItemViewHolder(parent, viewType);
        }
        // An ItemView's view can still sit in an earlier parent, and adding a view that already
        // has a parent to the RecyclerView would throw.
        View view = itemViews.get(-1 - viewType).createView(parent);
        if (view.getParent() != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        return new AbstractViewHolder<Object>(view) {
            @Override
            public void setData(Object o) {
            }
        };
    }

    @SuppressWarnings("unchecked")
    @Override
    public final void onBindViewHolder(AbstractViewHolder holder, int position) {
        if (data.dataSection.isValidPosition(position)) {
            bindItem((VH) holder, position);
        } else {
            itemViewAt(position).onBind();
        }
    }

    @Override
    public int getItemViewType(int position) {
        // RecyclerView asks for the type before creating a holder, so every ItemView is registered
        // here before onCreateViewHolder looks it up. For example, the first new ItemView gets
        // index 0 and type -1, and the second gets -2. onCreateViewHolder maps -1 - (-2) back to
        // index 1.
        if (data.dataSection.isValidPosition(position)) {
            return data.dataSection.getItem(position).itemType();
        }
        ItemView item = itemViewAt(position);
        int index = itemViews.indexOf(item);
        if (index < 0) {
            itemViews.add(item);
            index = itemViews.size() - 1;
        }
        return -1 - index;
    }

    /**
     * Checks header, then footer, and falls back to the tail without checking that the position is
     * valid there.
     */
    private ItemView itemViewAt(int position) {
        if (data.headerSection.isValidPosition(position)) {
            return data.headerSection.getItem(position);
        }
        if (data.footerSection.isValidPosition(position)) {
            return data.footerSection.getItem(position);
        }
        return data.tailSection.getItem(position);
    }

    @Override
    public int getItemCount() {
        return data.totalSize();
    }

    public T get(int position) {
        return data.dataSection.getItem(position);
    }

    /** 数据列表本身（不是副本） */
    public List<T> getData() {
        return data.dataSection.getList();
    }

    public int getDataSize() {
        return data.dataSection.size();
    }

    public void addAll(List<T> list) {
        // New items go right after the last data item and before the footers. For example, with 2
        // headers and 5 items, inserting 3 items gives positions 7 to 9.
        int start = data.dataSection.getOffset() + data.dataSection.size();
        data.dataSection.appendAll(list);
        notifyItemRangeInserted(start, list.size());
        // This runs after the RecyclerView notification, so PracticalRecyclerView chooses between
        // the empty and content views from the updated data.
        data.notifyDataChanged();
    }

    public void remove(int position) {
        // The position is a whole-list position, and the same value goes to notifyItemRemoved.
        data.dataSection.removeItem(position);
        notifyItemRemoved(position);
        data.notifyDataChanged();
    }
}
