/*
 * Compound search bar that inflates a logo, a search text field and a gap view into itself. When
 * built from XML, it applies four boolean attributes that show or hide the logo and gap and switch
 * the field's focusability and long-click behaviour.
 */
package com.seldeno.next.app.home.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.seldeno.next.app.home.R;

public class SearchBarView extends LinearLayout {

  /**
   * These flags hold the attribute values; the one-argument constructor keeps the defaults without
   * applying them, leaving the layout's own settings.
   */
  private boolean logoVisible = false;
  private boolean gapVisible = false;
  private boolean searchFocusable = true;
  private boolean searchLongClickable = true;

  @Bind(R.id.search_logo) ImageView mLogoImg;
  @Bind(R.id.search_edittext) EditText mSearchEdit;
  @Bind(R.id.top_bar_gap) LinearLayout mGapView;

  public SearchBarView(Context context) {
    super(context);

    LayoutInflater li = LayoutInflater.from(context);
    // Inflating with attachToRoot true returns this view as the root, so bind fills this view's
    // @Bind fields.
    View rootView = li.inflate(R.layout.search_bar_layout, this, true);
    ButterKnife.bind(rootView);
  }

  public SearchBarView(Context context, AttributeSet attrs) {
    super(context, attrs);

    LayoutInflater li = LayoutInflater.from(context);
    View rootView = li.inflate(R.layout.search_bar_layout, this, true);
    ButterKnife.bind(rootView);

    TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.SearchBarView);

    logoVisible = array.getBoolean(R.styleable.SearchBarView_showLogo, false);
    gapVisible = array.getBoolean(R.styleable.SearchBarView_showGap, false);
    searchFocusable = array.getBoolean(R.styleable.SearchBarView_searchFocusable, true);
    searchLongClickable = array.getBoolean(R.styleable.SearchBarView_searchLongClickable, true);
    // Recycling after the four reads returns the TypedArray for reuse; it must not be read
    // afterwards.
    array.recycle();

    // GONE also frees the view's layout space, unlike INVISIBLE.
    mLogoImg.setVisibility(logoVisible ? View.VISIBLE : View.GONE);
    mGapView.setVisibility(gapVisible ? View.VISIBLE : View.GONE);
    mSearchEdit.setFocusable(searchFocusable);
    mSearchEdit.setLongClickable(searchLongClickable);
  }

  public void showLogo(boolean visible) {
    logoVisible = visible;
    mLogoImg.setVisibility(logoVisible ? View.VISIBLE : View.GONE);
  }
}
