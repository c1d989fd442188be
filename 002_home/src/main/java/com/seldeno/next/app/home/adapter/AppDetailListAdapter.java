/*
 * Connects the generic adapter to app detail rows. createItemViewHolder hands off to
 * newViewHolder, which makes one AppDetailListViewHolder per row. bindItem casts the holder and
 * hands off to bindViewHolder, which passes the entity at that position to the holder's setData.
 */
package com.seldeno.next.app.home.adapter;

import android.view.ViewGroup;

import com.seldeno.next.bean.AppDetailData;
import com.seldeno.next.recycleview.AbstractAdapter;
import com.seldeno.next.recycleview.AbstractViewHolder;

public class AppDetailListAdapter extends AbstractAdapter {



    @Override
    protected void bindItem(AbstractViewHolder viewHolder, int position) {
        bindViewHolder((AppDetailListViewHolder)viewHolder,position);
    }

    @Override
    protected AbstractViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return newViewHolder(parent,viewType);
    }

    protected AppDetailListViewHolder newViewHolder(ViewGroup parent, int viewType)
    {
        return new AppDetailListViewHolder(parent);
    }

    protected void bindViewHolder(AppDetailListViewHolder appDetailListViewHolder, int position)
    {
        // The item stored at this position must be an AppDetailEntity, or this cast throws a
        // ClassCastException.
        AppDetailData.AppDetailEntity data = (AppDetailData.AppDetailEntity) get(position);
        appDetailListViewHolder.setData(data);
    }

}
