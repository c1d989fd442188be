/*
 * Binds five view fields of NewsChannelActivity by resource id through ButterKnife's Finder and
 * clears them again on unbind. Each field is found and cast in turn.
 */
package com.seldeno.next.app.home.news.tab.ui;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import com.seldeno.next.app.home.R;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.common.commonwidget.NormalTitleBar;

public class NewsChannelActivity$$ViewBinder<T extends com.seldeno.next.app.home.news.tab.ui.NewsChannelActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local is reused for each lookup before it is cast into its field.
    View view;
    // findRequiredView throws if the layout has no view with this id, with the quoted field name
    // in the message; castView throws if the view has a different type.
    view = finder.findRequiredView(source, R.id.news_channel_title, "field 'mBackBar'");
    target.mBackBar = (NormalTitleBar) finder.castView(view, R.id.news_channel_title, "field 'mBackBar'");
    view = finder.findRequiredView(source, R.id.news_channel_mine_rv, "field 'mChannelRecycler'");
    target.mChannelRecycler = (RecyclerView) finder.castView(view, R.id.news_channel_mine_rv, "field 'mChannelRecycler'");
    view = finder.findRequiredView(source, R.id.news_channel_more_rv, "field 'moreChannelRecycler'");
    target.moreChannelRecycler = (RecyclerView) finder.castView(view, R.id.news_channel_more_rv, "field 'moreChannelRecycler'");
    view = finder.findRequiredView(source, R.id.empty_data_ly, "field 'mEmptyLayout'");
    target.mEmptyLayout = (RelativeLayout) finder.castView(view, R.id.empty_data_ly, "field 'mEmptyLayout'");
    view = finder.findRequiredView(source, R.id.loadedTip, "field 'mLoadingTipView'");
    target.mLoadingTipView = (LoadingTip) finder.castView(view, R.id.loadedTip, "field 'mLoadingTipView'");
  }

  @Override
  public void unbind(T target) {
    target.mBackBar = null;
    target.mChannelRecycler = null;
    target.moreChannelRecycler = null;
    target.mEmptyLayout = null;
    target.mLoadingTipView = null;
  }
}
