/*
 * Binds the app detail screen's list, title bar and loading tip to the activity's fields by id,
 * with no listeners, and nulls them again in unbind.
 */
package com.seldeno.next.app.home.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.seldeno.next.app.home.R;
import com.seldeno.next.recycleview.PracticalRecyclerView;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.common.commonwidget.NormalTitleBar;

public class AppDetailActivity$$ViewBinder<T extends AppDetailActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // The list view comes from id irv_app_detail although the field is prvAppDetail; a missing id
    // makes findRequiredView fail with the quoted field name.
    view = finder.findRequiredView(source, R.id.irv_app_detail, "field 'prvAppDetail'");
    target.prvAppDetail = finder.castView(view, R.id.irv_app_detail, "field 'prvAppDetail'");
    view = finder.findRequiredView(source, R.id.ntb_app_detail, "field 'ntb_app_detail'");
    target.ntb_app_detail = finder.castView(view, R.id.ntb_app_detail, "field 'ntb_app_detail'");
    view = finder.findRequiredView(source, R.id.loadedTip, "field 'loadedTip'");
    target.loadedTip = finder.castView(view, R.id.loadedTip, "field 'loadedTip'");
  }

  @Override
  public void unbind(T target) {
    target.prvAppDetail = null;
    target.ntb_app_detail = null;
    target.loadedTip = null;
  }
}
