/*
 * Binds the gallery activity's carousel view to mPicsView by id, failing through findRequiredView
 * if the layout lacks it, and clears the field in unbind.
 */
package com.seldeno.next.app.home.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.seldeno.next.app.home.R;
import com.seldeno.next.common.commonwidget.BannerCarouselView;

public class GalleryBigPictureActivity$$ViewBinder<T extends GalleryBigPictureActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.gallery_big_pic_view, "field 'mPicsView'");
    target.mPicsView = finder.castView(view, R.id.gallery_big_pic_view, "field 'mPicsView'");
  }

  @Override
  public void unbind(T target) {
    target.mPicsView = null;
  }
}
