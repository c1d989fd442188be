/*
 * Binds five view fields of a SearchBarActivity to views found by resource id, and clears those
 * fields on unbind. The bind method must run before the activity touches any of these fields.
 * ButterKnife's required lookup fails at bind time if the layout lacks one of the ids, rather than
 * leaving that field null.
 */
package com.seldeno.next.app.home.ui;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.seldeno.next.app.home.R;
import com.seldeno.next.irecyclerview.IRecyclerView;

public class SearchBarActivity$$ViewBinder<T extends SearchBarActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // Each view is looked up and then cast to the field's declared widget type. The quoted field
    // name is only used in the error message if the lookup or cast fails.
    view = finder.findRequiredView(source, R.id.search_edittext, "field 'mSearchEdit'");
    target.mSearchEdit = (EditText) finder.castView(view, R.id.search_edittext, "field 'mSearchEdit'");
    view = finder.findRequiredView(source, R.id.search_clear, "field 'mClearImg'");
    target.mClearImg = (ImageView) finder.castView(view, R.id.search_clear, "field 'mClearImg'");
    view = finder.findRequiredView(source, R.id.search_btn, "field 'mSearchBtn'");
    target.mSearchBtn = (TextView) finder.castView(view, R.id.search_btn, "field 'mSearchBtn'");
    view = finder.findRequiredView(source, R.id.search_recycler, "field 'mSearchRecycler'");
    target.mSearchRecycler = (IRecyclerView) finder.castView(view, R.id.search_recycler, "field 'mSearchRecycler'");
    view = finder.findRequiredView(source, R.id.ly_clear_history, "field 'mClearHisLayout'");
    target.mClearHisLayout = (LinearLayout) finder.castView(view, R.id.ly_clear_history, "field 'mClearHisLayout'");
  }

  @Override
  public void unbind(T target) {
    // Only the activity's references are nulled here; the views themselves are left untouched.
    target.mSearchEdit = null;
    target.mClearImg = null;
    target.mSearchBtn = null;
    target.mSearchRecycler = null;
    target.mClearHisLayout = null;
  }
}
