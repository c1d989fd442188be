/*
 * Feeds the detail page's more-menu list from a list of DetailPopupBean, inflating one text row
 * per entry and reusing convert views.
 */
package com.seldeno.next.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.bean.DetailPopupBean;

import java.util.List;

/**
 * 详情页“更多”菜单的列表
 */
public class PopupAdapter extends BaseAdapter {
    private final Context context;
    /**
     * Held by reference, not copied, so changes made to the caller's list show up after the
     * adapter is refreshed.
     */
    private final List<DetailPopupBean> items;

    public PopupAdapter(Context context, List<DetailPopupBean> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public DetailPopupBean getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids do not stay attached to an entry when the list
        // changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Passing parent with attachToRoot false gives the row its layout params while leaving
            // the ListView to add the row itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_detail_popup, parent, false);
        }
        ((TextView) convertView.findViewById(R.id.tv_detail_popup)).setText(getItem(position).getContent());
        return convertView;
    }
}
