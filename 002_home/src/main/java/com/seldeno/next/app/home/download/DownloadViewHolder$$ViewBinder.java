/*
 * Wires a DownloadViewHolder to its row layout. Each field is looked up by id as a required view
 * and cast to its type, the download button also gets a click listener that calls the holder's
 * onClick, and unbind clears all fields.
 */
package com.seldeno.next.app.home.download;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.seldeno.next.app.home.R;

public class DownloadViewHolder$$ViewBinder<T extends DownloadViewHolder> implements ButterKnife.ViewBinder<T> {
    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        View view;
        // findRequiredView throws when the id is missing, so a layout lacking any of these views
        // fails on bind rather than leaving a null field.
        view = finder.findRequiredView(source, R.id.iv_icon_app_download, "field 'mImg'");
        target.mImg = finder.castView(view, R.id.iv_icon_app_download, "field 'mImg'");
        view = finder.findRequiredView(source, R.id.tv_name_app_download, "field 'mName'");
        target.mName = finder.castView(view, R.id.tv_name_app_download, "field 'mName'");
        view = finder.findRequiredView(source, R.id.bt_app_download, "field 'bt_app_download' and method 'onClick'");
        target.bt_app_download = finder.castView(view, R.id.bt_app_download, "field 'bt_app_download'");
        // The debouncing listener drops further clicks until it re-enables itself, so a quick
        // double tap calls onClick once.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.onClick();
            }
        });
        view = finder.findRequiredView(source, R.id.tv_speed_app_download, "field 'tv_speed_app_download'");
        target.tv_speed_app_download = finder.castView(view, R.id.tv_speed_app_download, "field 'tv_speed_app_download'");
        view = finder.findRequiredView(source, R.id.tv_size_app_download, "field 'tv_size_app_download'");
        target.tv_size_app_download = finder.castView(view, R.id.tv_size_app_download, "field 'tv_size_app_download'");
        view = finder.findRequiredView(source, R.id.downloading_progress, "field 'downloading_progress'");
        target.downloading_progress = finder.castView(view, R.id.downloading_progress, "field 'downloading_progress'");
    }

    @Override
    public void unbind(T target) {
        // Clearing the fields drops the holder's view references; the listener already set on the
        // button stays in place.
        target.mImg = null;
        target.mName = null;
        target.bt_app_download = null;
        target.tv_speed_app_download = null;
        target.tv_size_app_download = null;
        target.downloading_progress = null;
    }
}
