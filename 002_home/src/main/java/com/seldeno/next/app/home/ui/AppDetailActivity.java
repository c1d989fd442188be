/*
 * Shows a paged list of app detail entries for the package, source and class code passed in the
 * launching intent. The presenter fetches page 1 on start, each load-more asks for the next page,
 * and returnAppDetailInfoData appends the results to the adapter. The loading tip covers the
 * screen only while the list is still empty, so a failing later page leaves the rows already shown
 * in place. An APP_ADD_EVENT bus message marks a listed app installed, and onDestroy disposes each
 * entry's stored subscription.
 */
package com.seldeno.next.app.home.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.Bind;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.adapter.AppDetailListAdapter;
import com.seldeno.next.bean.AppDetailData;
import com.seldeno.next.recycleview.PracticalRecyclerView;
import com.seldeno.next.app.home.search.server.contract.AppDetailContract;
import com.seldeno.next.app.home.search.server.model.AppDetailModel;
import com.seldeno.next.app.home.search.server.presenter.AppDetailPresenter;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.commonutils.DisplayUtil;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.common.commonwidget.NormalTitleBar;
import com.seldeno.next.rxdownload.function.Utils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class AppDetailActivity extends BaseActivity<AppDetailPresenter, AppDetailModel> implements AppDetailContract.View {


    @Bind(R.id.irv_app_detail)
    PracticalRecyclerView prvAppDetail;
    @Bind(R.id.ntb_app_detail)
    NormalTitleBar ntb_app_detail;
    @Bind(R.id.loadedTip)
    LoadingTip loadedTip;


    private AppDetailListAdapter adapter;
    private String packageName;
    private String source;
    private String classCode;

    /**
     * Number of the last requested page, starting at 1. Load-more increments it before asking, and
     * reload resends it unchanged.
     */
    private int pageIndex = 1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_app_detail;
    }

    @Override
    public void initPresenter() {
        mPresenter.setVM(this, mModel);
    }

    @Override
    public void initView() {
        SetStatusBarColor();

        LogUtils.loge("ScreenWidth:" + DisplayUtil.getScreenWidth(mContext) + ",ScreenHeight:" + DisplayUtil.getScreenHeight(mContext));

        // Missing extras arrive as null and are passed to the presenter as they are.
        packageName = getIntent().getStringExtra("packageName");

        source = getIntent().getStringExtra("source");

        classCode = getIntent().getStringExtra("classCode");


        ntb_app_detail.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        adapter = new AppDetailListAdapter();
        prvAppDetail.setLayoutManager(new LinearLayoutManager(this));
        prvAppDetail.setAutoLoadEnable(true);
        prvAppDetail.setLoadMoreViewEnabled(true);
        prvAppDetail.setAdapter(adapter);

        if(adapter.getDataSize() <= 0) {
            mPresenter.getAppDetailInfoDataRequest(packageName,source,classCode,String.valueOf(pageIndex));
        }

        prvAppDetail.setLoadMoreListener(new PracticalRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // For example, after page 1, reaching the end of the list sets pageIndex to 2 and
                // requests page "2".
                pageIndex = pageIndex + 1;

                mPresenter.getAppDetailInfoDataRequest(packageName,source,classCode,String.valueOf(pageIndex));
            }
        });


        loadedTip.setOnReloadListener(new LoadingTip.onReloadListener() {
            @Override
            public void reload() {
                mPresenter.getAppDetailInfoDataRequest(packageName,source,classCode,String.valueOf(pageIndex));
            }
        });


        RxManager.getInstance().on("APP_ADD_EVENT", new Consumer<String>() {
            @Override
            public void accept(String s) throws Exception {

                // The event value is a package name. Only the first entry with that package is
                // marked installed, and the whole list is redrawn even when no entry matches.
                List<AppDetailData.AppDetailEntity> dataList = adapter.getData();

                for (AppDetailData.AppDetailEntity data : dataList) {
                    if(s.equals(data.getPackName())){
                        data.setInstalled(true);
                        break;
                    }
                }
                adapter.notifyDataSetChanged();

            }
        });

    }

    @Override
    public void returnAppDetailInfoData(List<AppDetailData.AppDetailEntity> list) {
        // Closing the load-more footer first ends the loading state even when the page brings no
        // rows; a null or empty page adds nothing.
        prvAppDetail.closeLoadingMore();
        if (list != null && list.size() > 0) {
            adapter.addAll(list);
        }

    }

    @Override
    public void showLoading(String message) {
        // Only an empty list gets the full-screen spinner, so paging does not hide rows already
        // shown.
        if ((adapter.getDataSize() <= 0)) {
            loadedTip.setLoadingTip(LoadingTip.LoadStatus.loading);
        }
    }

    @Override
    public void stopLoading() {
        loadedTip.setLoadingTip(LoadingTip.LoadStatus.finish);
    }

    @Override
    public void showErrorTip(String msg) {
        // With rows on screen the error is not shown. The empty-list error view offers reload,
        // which retries the current pageIndex.
        if (adapter.getDataSize() <= 0) {
            loadedTip.setLoadingTip(LoadingTip.LoadStatus.netError);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each entry keeps its own disposable, and every one is passed to Utils.dispose when the
        // screen is destroyed.
        List<AppDetailData.AppDetailEntity> dataList = adapter.getData();
        for (AppDetailData.AppDetailEntity data : dataList) {
            Utils.dispose(data.disposable);
        }
    }
}
