/*
 * Fills a SearchBarView's logo, search field and gap fields with views found by ID in the source,
 * and clears them again in unbind.
 */
package com.seldeno.next.app.home.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import com.seldeno.next.app.home.R;

public class SearchBarView$$ViewBinder<T extends SearchBarView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails when the ID is absent; the quoted field name goes into that error.
    view = finder.findRequiredView(source, R.id.search_logo, "field 'mLogoImg'");
    target.mLogoImg = finder.castView(view, R.id.search_logo, "field 'mLogoImg'");
    view = finder.findRequiredView(source, R.id.search_edittext, "field 'mSearchEdit'");
    target.mSearchEdit = finder.castView(view, R.id.search_edittext, "field 'mSearchEdit'");
    view = finder.findRequiredView(source, R.id.top_bar_gap, "field 'mGapView'");
    target.mGapView = finder.castView(view, R.id.top_bar_gap, "field 'mGapView'");
  }

  @Override
  public void unbind(T target) {
    // Only the references are cleared; the views themselves are left untouched.
    target.mLogoImg = null;
    target.mSearchEdit = null;
    target.mGapView = null;
  }
}
