/*
 * Wires the four view fields of DownloadManagerActivity. bind looks up each view by resource id in
 * the source through the ButterKnife finder and casts it to the field's type, and unbind clears
 * the same four fields to null. Every lookup uses findRequiredView, so a layout lacking any of
 * these ids fails at bind time with a message naming the field.
 */
package com.seldeno.next.app.home.download.ui;

import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.seldeno.next.app.home.R;
import com.seldeno.next.recycleview.PracticalRecyclerView;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.common.commonwidget.NormalTitleBar;

public class DownloadManagerActivity$$ViewBinder<T extends com.seldeno.next.app.home.download.ui.DownloadManagerActivity> implements ButterKnife.ViewBinder<T> {

    @Override
    public void unbind(T target) {
        // These fields must match the set assigned in bind, so that no view reference outlives
        // unbinding.
        target.normalTitleBar = null;
        target.mRecycler = null;
        target.loadingTip = null;
        target.rl_empty_data = null;
    }

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // The same id and field description are passed to castView, so a wrong view type is also
        // reported by field name.
        view = (View) finder.findRequiredView(source, R.id.ntb_app_download, "field 'normalTitleBar'");
        target.normalTitleBar = (NormalTitleBar) finder.castView(view, R.id.ntb_app_download, "field 'normalTitleBar'");

        view = (View) finder.findRequiredView(source, R.id.recycler, "field 'mRecycler'");
        target.mRecycler = (PracticalRecyclerView) finder.castView(view, R.id.recycler, "field 'mRecycler'");

        view = (View) finder.findRequiredView(source, R.id.loadedTip, "field 'loadingTip'");
        target.loadingTip = (LoadingTip) finder.castView(view, R.id.loadedTip, "field 'loadingTip'");

        view = (View) finder.findRequiredView(source, R.id.rl_empty_data, "field 'rl_empty_data'");
        target.rl_empty_data = (RelativeLayout) finder.castView(view, R.id.rl_empty_data, "field 'rl_empty_data'");
    }
}
