/*
 * Connects a SearchMenuBar to its layout: it finds six views by ID into the bar's public fields
 * and routes clicks on the home, refresh, menu and back buttons to the bar's matching methods.
 * unbind clears the six fields.
 */
package com.seldeno.next.app.home.ui.widget;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.seldeno.next.app.home.R;

public class SearchMenuBar$$ViewBinder<T extends SearchMenuBar> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each findRequiredView fails when the ID is missing; the quoted text names the field and
    // method for that error.
    view = finder.findRequiredView(source, R.id.ib_index_home, "field 'ib_index_home' and method 'bottomHomeOnClick'");
    target.ib_index_home = finder.castView(view, R.id.ib_index_home, "field 'ib_index_home'");
    // DebouncingOnClickListener shares one enabled flag among all its instances and re-enables it
    // with a post after each click, so a second click on any of these buttons before that post
    // runs is dropped.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bottomHomeOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ib_index_refresh, "field 'ib_index_refresh' and method 'bottomRefreshOnClick'");
    target.ib_index_refresh = finder.castView(view, R.id.ib_index_refresh, "field 'ib_index_refresh'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bottomRefreshOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.ib_index_menu, "field 'ib_index_menu' and method 'bottomMenuOnClick'");
    target.ib_index_menu = finder.castView(view, R.id.ib_index_menu, "field 'ib_index_menu'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bottomMenuOnClick();
      }
    });
    view = finder.findRequiredView(source, R.id.back_layout, "field 'backLayout'");
    target.backLayout = finder.castView(view, R.id.back_layout, "field 'backLayout'");
    view = finder.findRequiredView(source, R.id.refreshing_img, "field 'mRefreshImg'");
    target.mRefreshImg = finder.castView(view, R.id.refreshing_img, "field 'mRefreshImg'");
    view = finder.findRequiredView(source, R.id.home_refreshing_img, "field 'mHomeRefreshImg'");
    target.mHomeRefreshImg = finder.castView(view, R.id.home_refreshing_img, "field 'mHomeRefreshImg'");
    // The back button gets only a click listener; no field keeps it.
    view = finder.findRequiredView(source, R.id.ib_index_back, "method 'bottomBackOnClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.bottomBackOnClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Click listeners stay attached to the views; only the references are cleared.
    target.ib_index_home = null;
    target.ib_index_refresh = null;
    target.ib_index_menu = null;
    target.backLayout = null;
    target.mRefreshImg = null;
    target.mHomeRefreshImg = null;
  }
}
