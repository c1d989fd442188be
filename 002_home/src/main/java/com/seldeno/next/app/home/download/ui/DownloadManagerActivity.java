/*
 * Shows the apps currently downloading and drops a row when an APP_ADD_EVENT names its package.
 * initView builds the adapter, asks the presenter to load records, and subscribes to the event
 * bus; the loaded list comes back through returnDownloadingApps. A row's disposable is released
 * when the row is removed or the screen is destroyed, and an empty list swaps the recycler for the
 * empty-data panel.
 */
package com.seldeno.next.app.home.download.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.RelativeLayout;

import butterknife.Bind;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.download.DownloadAdapter;
import com.seldeno.next.download.bean.DownloadItem;
import com.seldeno.next.download.contract.AppDownloadManagerContract;
import com.seldeno.next.app.home.download.model.AppDownloadManagerModel;
import com.seldeno.next.download.presenter.AppDownloadManagerPresenter;
import com.seldeno.next.recycleview.PracticalRecyclerView;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.common.commonwidget.NormalTitleBar;
import com.seldeno.next.rxdownload.function.Utils;

import io.reactivex.functions.Consumer;

import java.util.List;

public class DownloadManagerActivity extends BaseActivity<AppDownloadManagerPresenter, AppDownloadManagerModel> implements AppDownloadManagerContract.View {

    @Bind(R.id.ntb_app_download)
    NormalTitleBar normalTitleBar;
    @Bind(R.id.recycler)
    PracticalRecyclerView mRecycler;
    @Bind(R.id.loadedTip)
    LoadingTip loadingTip;
    @Bind(R.id.rl_empty_data)
    RelativeLayout rl_empty_data;
    private DownloadAdapter adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_manager;
    }

    @Override
    public void initPresenter() {
        // The presenter needs this view and the model before the loadDownloadAppsRequest call in
        // initView can use them.
        mPresenter.setVM(this, mModel);
    }

    @Override
    public void initView() {
        SetStatusBarColor();
        normalTitleBar.setOnBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The adapter exists before the load request is made, so returnDownloadingApps always has
        // a list to add to.
        adapter = new DownloadAdapter();
        mRecycler.setLayoutManager(new LinearLayoutManager(this));
        mRecycler.setAdapterWithLoading(adapter);

        mPresenter.loadDownloadAppsRequest();


        // The payload is a package name. Only the first row whose record has that package is
        // removed, because the loop returns right after; any later duplicate stays.
        RxManager.getInstance().on("APP_ADD_EVENT", new Consumer<String>() {
            @Override
            public void accept(String target) throws Exception {
                for (DownloadItem item : adapter.getData()) {
                    if (target.equals(item.record.getPackName())) {
                        removeItem(item);
                        return;
                    }
                }
            }
        });

    }

    /**
     * 释放各下载项的订阅
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // adapter is assigned in initView. Each row's disposable is released here so the
        // subscription a row holds does not outlive the screen.
        for (DownloadItem item : adapter.getData()) {
            Utils.dispose(item.disposable);
        }
    }

    /**
     * 显示空数据
     */
    public void showEmptyView() {
        rl_empty_data.setVisibility(View.VISIBLE);
        mRecycler.setVisibility(View.GONE);
    }

    @Override
    public void returnDownloadingApps(List<DownloadItem> list) {
        // A null or empty list shows the empty panel instead. A non-empty list is appended to
        // whatever the adapter already holds.
        if (list != null && list.size() > 0) {
            adapter.addAll(list);
        } else {
            showEmptyView();
        }
    }

    @Override
    public void showLoading(String title) {
        loadingTip.setLoadingTip(LoadingTip.LoadStatus.loading);
    }

    @Override
    public void stopLoading() {
        loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
    }

    @Override
    public void showErrorTip(String msg) {

    }


    /**
     * Disposes the row's subscription first, then removes the row from the adapter's own list and
     * refreshes the whole list. When the last row goes, the empty panel replaces the recycler.
     */
    private void removeItem(DownloadItem item) {
        Utils.dispose(item.disposable);
        adapter.getData().remove(item);
        adapter.notifyDataSetChanged();
        if (adapter.getData().size() == 0) {
            showEmptyView();
        }
    }



}
