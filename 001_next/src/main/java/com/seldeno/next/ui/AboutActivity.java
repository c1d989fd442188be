/*
 * Shows the About screen: a title bar whose back button finishes the activity, and a text view
 * that displays a version label.
 */
package com.seldeno.next.ui;

import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonwidget.NormalTitleBar;

public class AboutActivity extends BaseActivity {

    private NormalTitleBar titleBar;
    private TextView versionText;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

        titleBar = (NormalTitleBar) findViewById(R.id.ntb_about);
        titleBar.backClickFinish(this);
        titleBar.setTitleText(getResources().getString(R.string.about));

		versionText = (TextView) findViewById(R.id.tv_about_version_name);

        // The label is this literal string, not a value read from the installed package, so it
        // changes only when this line is edited.
        versionText.setText("1.0.890");

    }



}
