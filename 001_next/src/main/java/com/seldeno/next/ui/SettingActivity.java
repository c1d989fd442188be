/*
 * Shows the settings screen: a title bar whose back button closes the activity, and an About row
 * that records a tracking event before opening AboutActivity.
 */
package com.seldeno.next.ui;

import android.content.Intent;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonwidget.NormalTitleBar;
import com.seldeno.next.util.EventTracker;

public class SettingActivity extends BaseActivity {
    private NormalTitleBar titleBar;

    @Override
    public int getLayoutId() {
        return R.layout.activity_setting;
    }

    /**
     * BaseActivity is used without type arguments, and this screen binds no presenter.
     */
    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {
        titleBar = (NormalTitleBar) findViewById(R.id.ntb_setting);
        titleBar.backClickFinish(this);
        titleBar.setTitleText(getResources().getString(R.string.setting));
        // The event is sent before the start, so each tap on the About row is counted.
        findViewById(R.id.ll_setting_about).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.onEvent(SettingActivity.this.mContext, "hotnews_search_about_click");
                startActivity(new Intent(SettingActivity.this.mContext, AboutActivity.class));
            }
        });
    }
}
