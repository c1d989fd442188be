/*
 * Binds the fragment's recycler and loading tip: bind finds each by resource id in the source,
 * casts it and stores it in the matching field, and unbind sets both fields to null.
 */
package com.seldeno.next.app.home.news.newspage.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.seldeno.next.app.home.R;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.irecyclerview.IRecyclerView;

public class NewsFragment$$ViewBinder<T extends NewsFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with the quoted field name in its message when the id is absent,
    // rather than returning null.
    view = finder.findRequiredView(source, R.id.news_recycler, "field 'mNewsRecycler'");
    target.mNewsRecycler = finder.castView(view, R.id.news_recycler, "field 'mNewsRecycler'");
    view = finder.findRequiredView(source, R.id.loadedTip, "field 'mLoadingTipView'");
    target.mLoadingTipView = finder.castView(view, R.id.loadedTip, "field 'mLoadingTipView'");
  }

  @Override
  public void unbind(T target) {
    target.mNewsRecycler = null;
    target.mLoadingTipView = null;
  }
}
