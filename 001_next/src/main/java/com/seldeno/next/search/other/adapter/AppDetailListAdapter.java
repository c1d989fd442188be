/*
 * Adapts app detail entities to rows: every row gets a new AppDetailListViewHolder, and each bind
 * hands it the entity at that position through setData.
 */
package com.seldeno.next.search.other.adapter;

import android.view.ViewGroup;

import com.seldeno.next.bean.AppDetailData;
import com.seldeno.next.recycleview.AbstractAdapter;

public class AppDetailListAdapter extends AbstractAdapter<AppDetailData.AppDetailEntity, AppDetailListViewHolder> {

    @Override
    protected AppDetailListViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new AppDetailListViewHolder(parent);
    }

    @Override
    protected void bindItem(AppDetailListViewHolder holder, int position) {
        holder.setData(get(position));
    }
}
