/*
 * An abstract list-row holder that gives subclasses an inflate-from-layout constructor, plus a
 * package-private one for wrapping views that already exist.
 */
package com.seldeno.next.recycleview;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 列表项 ViewHolder：构造时按 layoutRes 填充 itemView，setData 绑定一项数据
 */
public abstract class AbstractViewHolder<T> extends RecyclerView.ViewHolder {

    public AbstractViewHolder(ViewGroup parent, int layoutRes) {
        // attachToRoot is false, so parent only supplies the layout params and the RecyclerView
        // attaches the row itself.
        super(LayoutInflater.from(parent.getContext()).inflate(layoutRes, parent, false));
    }

    AbstractViewHolder(View itemView) {
        super(itemView);
    }

    public abstract void setData(T data);
}
