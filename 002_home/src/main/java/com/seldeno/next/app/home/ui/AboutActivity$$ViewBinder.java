/*
 * Wires the about screen's three views to the activity's fields by id and routes taps on the tag
 * text to onShowDateClick; unbind clears the same fields.
 */
package com.seldeno.next.app.home.ui;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.seldeno.next.app.home.R;
import com.seldeno.next.common.commonwidget.NormalTitleBar;

public class AboutActivity$$ViewBinder<T extends AboutActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted description when the id is missing from the layout,
    // so each of these ids must exist in the about layout.
    view = finder.findRequiredView(source, R.id.ntb_about, "field 'ntb_about'");
    target.ntb_about = finder.castView(view, R.id.ntb_about, "field 'ntb_about'");
    view = finder.findRequiredView(source, R.id.tv_agg_search_tag, "field 'tv_agg_search_tag' and method 'onShowDateClick'");
    target.tv_agg_search_tag = finder.castView(view, R.id.tv_agg_search_tag, "field 'tv_agg_search_tag'");
    // The debouncing listener drops a second tap that arrives before the first one has been
    // handled.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onShowDateClick();
      }
    });
    view = finder.findRequiredView(source, R.id.tv_agg_search_verCode, "field 'tv_agg_search_verCode'");
    target.tv_agg_search_verCode = finder.castView(view, R.id.tv_agg_search_verCode, "field 'tv_agg_search_verCode'");
  }

  @Override
  public void unbind(T target) {
    target.ntb_about = null;
    target.tv_agg_search_tag = null;
    target.tv_agg_search_verCode = null;
  }
}
