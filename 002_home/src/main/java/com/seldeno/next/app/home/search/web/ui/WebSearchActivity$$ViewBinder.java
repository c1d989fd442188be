/*
 * Connects WebSearchActivity's five layout-backed fields to their views: bind looks each id up in
 * the given source and stores the view, and unbind clears every field again.
 */
package com.seldeno.next.app.home.search.web.ui;

import android.view.View;

import butterknife.ButterKnife;

import com.seldeno.next.app.home.R;

public class WebSearchActivity$$ViewBinder<T extends WebSearchActivity> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // A required lookup fails, with the quoted field description in its message, when the id is
    // absent from source; castView then gives the view the type of the receiving field.
    view = finder.findRequiredView(source, R.id.webview_container, "field 'mWebContainer'");
    target.mWebContainer = finder.castView(view, R.id.webview_container, "field 'mWebContainer'");
    view = finder.findRequiredView(source, R.id.webview_progress, "field 'mProgressBar'");
    target.mProgressBar = finder.castView(view, R.id.webview_progress, "field 'mProgressBar'");
    view = finder.findRequiredView(source, R.id.loadedTip, "field 'mLoadedTip'");
    target.mLoadedTip = finder.castView(view, R.id.loadedTip, "field 'mLoadedTip'");
    view = finder.findRequiredView(source, R.id.web_bottom_menu, "field 'mMenuBar'");
    target.mMenuBar = finder.castView(view, R.id.web_bottom_menu, "field 'mMenuBar'");
    view = finder.findRequiredView(source, R.id.search_edittext, "field 'mEditText'");
    target.mEditText = finder.castView(view, R.id.search_edittext, "field 'mEditText'");
  }

  @Override public void unbind(T target) {
    // Dropping the references stops the target from holding views after it is unbound;
    // WebSearchActivity.onDestroy also nulls mWebContainer itself.
    target.mWebContainer = null;
    target.mProgressBar = null;
    target.mLoadedTip = null;
    target.mMenuBar = null;
    target.mEditText = null;
  }
}
