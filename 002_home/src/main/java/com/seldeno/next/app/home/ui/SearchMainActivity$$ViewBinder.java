/*
 * Binds SearchMainActivity's nine view fields and one click handler through Butterknife's
 * generated-binder contract. bind looks up each view by resource id through the Finder, casts it
 * to the field's declared type and assigns it straight to the target. It then wires the
 * channel-add icon to the activity's onChannelAddClick. unbind drops the nine view references
 * again. bind needs the layout already inflated into source, or every lookup fails.
 */
package com.seldeno.next.app.home.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.seldeno.next.app.home.R;

public class SearchMainActivity$$ViewBinder<T extends SearchMainActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws when the id is missing, and the quoted field name goes into that
    // error message. So a layout lacking any of these ids fails here instead of leaving a null
    // field.
    view = finder.findRequiredView(source, R.id.search_bottom_layout, "field 'mMenuBar'");
    target.mMenuBar = finder.castView(view, R.id.search_bottom_layout, "field 'mMenuBar'");
    view = finder.findRequiredView(source, R.id.search_top_bar_collapsed_layout, "field 'mCollapsedSearchbar'");
    target.mCollapsedSearchbar = finder.castView(view, R.id.search_top_bar_collapsed_layout, "field 'mCollapsedSearchbar'");
    view = finder.findRequiredView(source, R.id.search_top_bar_layout, "field 'mExpanedSearchbar'");
    target.mExpanedSearchbar = finder.castView(view, R.id.search_top_bar_layout, "field 'mExpanedSearchbar'");
    view = finder.findRequiredView(source, R.id.common_website_irecycler, "field 'mCommonRecycler'");
    target.mCommonRecycler = finder.castView(view, R.id.common_website_irecycler, "field 'mCommonRecycler'");
    view = finder.findRequiredView(source, R.id.fab, "field 'mFloatBtn'");
    target.mFloatBtn = finder.castView(view, R.id.fab, "field 'mFloatBtn'");
    view = finder.findRequiredView(source, R.id.tabs, "field 'mTabLayout'");
    target.mTabLayout = finder.castView(view, R.id.tabs, "field 'mTabLayout'");
    view = finder.findRequiredView(source, R.id.news_viewpager, "field 'mNewsViewpager'");
    target.mNewsViewpager = finder.castView(view, R.id.news_viewpager, "field 'mNewsViewpager'");
    view = finder.findRequiredView(source, R.id.loadedTip, "field 'mLoadedTip'");
    target.mLoadedTip = finder.castView(view, R.id.loadedTip, "field 'mLoadedTip'");
    view = finder.findRequiredView(source, R.id.news_channel_loadedTip, "field 'mNewsLoadedTip'");
    target.mNewsLoadedTip = finder.castView(view, R.id.news_channel_loadedTip, "field 'mNewsLoadedTip'");
    // The icon is looked up only to attach the listener and no field keeps it, so unbind has
    // nothing to clear for it. DebouncingOnClickListener suppresses rapid repeat taps before
    // calling doClick.
    view = finder.findRequiredView(source, R.id.add_channel_iv, "method 'onChannelAddClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onChannelAddClick();
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Clearing the references lets the old views be released once the target is unbound.
    target.mMenuBar = null;
    target.mCollapsedSearchbar = null;
    target.mExpanedSearchbar = null;
    target.mCommonRecycler = null;
    target.mFloatBtn = null;
    target.mTabLayout = null;
    target.mNewsViewpager = null;
    target.mLoadedTip = null;
    target.mNewsLoadedTip = null;
  }
}
