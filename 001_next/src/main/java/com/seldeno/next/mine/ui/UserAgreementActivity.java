/*
 * Shows a static user agreement page; its only code sets the title text and a back action that
 * finishes the activity.
 */
package com.seldeno.next.mine.ui;

import com.seldeno.next.R;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonwidget.NormalTitleBar;

/**
 * 用户协议：纯文字页
 */
public class UserAgreementActivity extends BaseActivity {

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_agreement;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        NormalTitleBar titleBar = (NormalTitleBar) findViewById(R.id.ntb_user_agreement);
        titleBar.backClickFinish(this);
        titleBar.setTitleText(getString(R.string.user_agreement));
    }
}
