package com.seldeno.next.irecyclerview.universaladapter.recyclerview;

import android.content.Context;
import android.view.ViewGroup;

import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;

import java.util.List;

/**
 * 多布局通用 Adapter：viewType 和布局都由 MultiItemTypeSupport 给出
 */
public abstract class MultiItemRecycleViewAdapter<T> extends CommonRecycleViewAdapter<T> {
    protected MultiItemTypeSupport<T> mMultiItemTypeSupport;

    public MultiItemRecycleViewAdapter(Context context, MultiItemTypeSupport<T> support) {
        this(context, null, support);
    }

    public MultiItemRecycleViewAdapter(Context context, List<T> datas, MultiItemTypeSupport<T> support) {
        super(context, -1, datas);
        mMultiItemTypeSupport = support;
    }

    @Override
    public int getItemViewType(int position) {
        return mMultiItemTypeSupport.getItemViewType(position, mDatas.get(position));
    }

    @Override
    public ViewHolderHelper onCreateViewHolder(ViewGroup parent, int viewType) {
        return createHelper(parent, mMultiItemTypeSupport.getLayoutId(viewType));
    }
}
