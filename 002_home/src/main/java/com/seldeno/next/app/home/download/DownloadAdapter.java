package com.seldeno.next.app.home.download;

import android.view.ViewGroup;

import com.seldeno.next.app.home.download.bean.DownloadItem;
import com.seldeno.next.app.home.recycleview.AbstractAdapter;

public class DownloadAdapter extends AbstractAdapter<DownloadItem, DownloadViewHolder>{

    @Override
    protected DownloadViewHolder createViewHolder(ViewGroup parent, int viewType) {
        return new DownloadViewHolder(parent, this);
    }

    @Override
    protected void bindViewHolder(DownloadViewHolder holder, int position) {
        holder.setData(get(position));
    }

}
