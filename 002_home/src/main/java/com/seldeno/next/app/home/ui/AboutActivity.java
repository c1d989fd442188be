/*
 * About screen that shows the app version and a title bar whose back action closes it. Tapping the
 * tag text shows the build date in a long toast.
 */
package com.seldeno.next.app.home.ui;

import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.OnClick;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.util.BaseHttpParamUtils;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonwidget.NormalTitleBar;

public class AboutActivity extends BaseActivity {



    /**
     * AboutActivity$$ViewBinder fills these fields from their ids, so they must stay accessible
     * within the package.
     */
    @Bind(R.id.ntb_about)
    NormalTitleBar ntb_about;
    @Bind(R.id.tv_agg_search_tag)
    TextView tv_agg_search_tag;
    @Bind(R.id.tv_agg_search_verCode)
    TextView tv_agg_search_verCode;

    @Override
    public int getLayoutId() {
        return R.layout.activity_about;
    }

    @Override
    public void initPresenter() {

    }

    @Override
    public void initView() {

        SetStatusBarColor();
        // Builds the label from the version name; for example, version name 1.3.0 gives
        // V1.3.0_Beta.
        tv_agg_search_verCode.setText("V" + BaseHttpParamUtils.getAppVersionName() + "_Beta");

        ntb_about.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


    }

    @OnClick(R.id.tv_agg_search_tag)
    public void onShowDateClick(){
        String buildDate = BaseHttpParamUtils.getBuildDate();
        // An empty or null build date shows nothing rather than an empty toast.
        if (!TextUtils.isEmpty(buildDate)) {
            showLongToast(buildDate);
        }
    }
}
