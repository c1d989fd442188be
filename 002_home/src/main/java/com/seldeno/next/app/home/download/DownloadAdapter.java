/*
 * Adapter for the download manager list: each row gets a DownloadViewHolder built with this
 * adapter, so the row can remove itself, and binding hands the item at that position to setData.
 */
package com.seldeno.next.app.home.download;

import android.view.ViewGroup;

import com.seldeno.next.download.bean.DownloadItem;
import com.seldeno.next.recycleview.AbstractAdapter;

public class DownloadAdapter extends AbstractAdapter<DownloadItem, DownloadViewHolder>{

    @Override
    protected DownloadViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
        return new DownloadViewHolder(parent, this);
    }

    @Override
    protected void bindItem(DownloadViewHolder holder, int position) {
        holder.setData(get(position));
    }

}
