package com.seldeno.next.irecyclerview.universaladapter.recyclerview;

/**
 * 多布局：按数据给出 viewType，再按 viewType 给出布局
 */
public interface MultiItemTypeSupport<T> {
    int getLayoutId(int itemType);

    int getItemViewType(int position, T t);
}
