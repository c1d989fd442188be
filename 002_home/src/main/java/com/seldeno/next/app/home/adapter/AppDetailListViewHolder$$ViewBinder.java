/*
 * Wires an AppDetailListViewHolder to its row layout. bind finds each view by id in the source,
 * casts it into the matching holder field, and attaches debounced click listeners that call the
 * holder's onDownloadClick and onSeeMoreListener. unbind sets the same view fields back to null,
 * but the click listeners attached in bind stay on the views.
 */
package com.seldeno.next.app.home.adapter;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.seldeno.next.app.home.R;

public class AppDetailListViewHolder$$ViewBinder<T extends com.seldeno.next.app.home.adapter.AppDetailListViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the given description if the id is missing from the inflated
    // row, so every view listed here must exist in the row layout.
    view = finder.findRequiredView(source, R.id.iv_app_detail_item_icon, "field 'iv_app_detail_item_icon'");
    // castView converts the found view to the declared type of the target field, here the icon
    // ImageView.
    target.iv_app_detail_item_icon = finder.castView(view, R.id.iv_app_detail_item_icon, "field 'iv_app_detail_item_icon'");
    view = finder.findRequiredView(source, R.id.tv_app_detail_item_name, "field 'tv_app_detail_item_name'");
    target.tv_app_detail_item_name = finder.castView(view, R.id.tv_app_detail_item_name, "field 'tv_app_detail_item_name'");
    view = finder.findRequiredView(source, R.id.rb_app_detail_item_rank, "field 'rb_app_detail_item_rank'");
    target.rb_app_detail_item_rank = finder.castView(view, R.id.rb_app_detail_item_rank, "field 'rb_app_detail_item_rank'");
    view = finder.findRequiredView(source, R.id.tv_app_detail_item_size, "field 'tv_app_detail_item_size'");
    target.tv_app_detail_item_size = finder.castView(view, R.id.tv_app_detail_item_size, "field 'tv_app_detail_item_size'");
    view = finder.findRequiredView(source, R.id.tv_app_detail_item_source, "field 'tv_app_detail_item_source'");
    target.tv_app_detail_item_source = finder.castView(view, R.id.tv_app_detail_item_source, "field 'tv_app_detail_item_source'");
    // One view serves as both the download button field and the source of onDownloadClick, so its
    // description names both the field and the method.
    view = finder.findRequiredView(source, R.id.bt_app_detail_item_download, "field 'bt_app_detail_item_download' and method 'onDownloadClick'");
    target.bt_app_detail_item_download = finder.castView(view, R.id.bt_app_detail_item_download, "field 'bt_app_detail_item_download'");
    // A debouncing listener ignores further clicks until the current one has been handled, so a
    // quick double tap triggers only one download action.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        target.onDownloadClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ll_pictures, "field 'll_pictures'");
    target.ll_pictures = finder.castView(view, R.id.ll_pictures, "field 'll_pictures'");
    view = finder.findRequiredView(source, R.id.tv_app_detail_item_content_detail, "field 'tv_app_detail_item_content_detail'");
    target.tv_app_detail_item_content_detail = finder.castView(view, R.id.tv_app_detail_item_content_detail, "field 'tv_app_detail_item_content_detail'");
    // The see-more view is looked up only to attach a listener; no field holds it, which is why
    // unbind has nothing to clear for it.
    view = finder.findRequiredView(source, R.id.tv_app_detail_item_see_more, "method 'onSeeMoreListener'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(
        android.view.View v
      ) {
        // The clicked view is passed on so the popup can be shown relative to it.
        target.onSeeMoreListener(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Only the view fields are cleared here; the listeners set in bind are not removed.
    target.iv_app_detail_item_icon = null;
    target.tv_app_detail_item_name = null;
    target.rb_app_detail_item_rank = null;
    target.tv_app_detail_item_size = null;
    target.tv_app_detail_item_source = null;
    target.bt_app_detail_item_download = null;
    target.ll_pictures = null;
    target.tv_app_detail_item_content_detail = null;
  }
}
