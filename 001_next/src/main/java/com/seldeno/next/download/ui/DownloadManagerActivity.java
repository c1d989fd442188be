/*
 * Lists download records for apps that are not installed yet, and drops a row once its app is
 * installed. The activity wires its presenter and model, asks the presenter for the records, and
 * receives them through returnDownloadingApps, which either fills the adapter or shows the empty
 * view. An APP_ADD_EVENT carrying a package name removes the matching row. Each row's disposable
 * is disposed when the row is removed or the screen is destroyed.
 */
package com.seldeno.next.download.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.seldeno.next.R;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.common.commonwidget.NormalTitleBar;
import com.seldeno.next.download.DownloadViewHolder;
import com.seldeno.next.download.bean.DownloadItem;
import com.seldeno.next.download.contract.AppDownloadManagerContract;
import com.seldeno.next.download.model.AppDownloadManagerModel;
import com.seldeno.next.download.presenter.AppDownloadManagerPresenter;
import com.seldeno.next.recycleview.AbstractAdapter;
import com.seldeno.next.rxdownload.function.Utils;

import java.util.List;

import io.reactivex.functions.Consumer;

/**
 * 下载管理：未安装的下载记录；应用装好后从列表移除
 */
public class DownloadManagerActivity extends BaseActivity<AppDownloadManagerPresenter, AppDownloadManagerModel>
        implements AppDownloadManagerContract.View {
    private RecyclerView recyclerView;
    private LoadingTip loadingTip;
    private View emptyView;
    /**
     * Created with the activity, so initView, the event handler and onDestroy all work on the same
     * list.
     */
    private final DownloadAdapter adapter = new DownloadAdapter();

    @Override
    public int getLayoutId() {
        return R.layout.activity_download_manager;
    }

    @Override
    public void initPresenter() {
        // Hands the presenter this view and the model, so its results come back through the View
        // callbacks below.
        mPresenter.setVM(this, mModel);
    }

    @Override
    public void initView() {
        NormalTitleBar titleBar = (NormalTitleBar) findViewById(R.id.ntb_download_manager);
        titleBar.backClickFinish(this);
        titleBar.setTitleText(getString(R.string.download_manager));
        loadingTip = (LoadingTip) findViewById(R.id.loadedTip);
        emptyView = findViewById(R.id.tv_download_empty);
        recyclerView = (RecyclerView) findViewById(R.id.rv_download_manager);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        recyclerView.setAdapter(adapter);
        // The load starts only after the adapter is attached, so results that arrive can be added
        // straight to the list.
        mPresenter.loadDownloadAppsRequest();
        // 装好的应用移出列表
        mRxManager.on("APP_ADD_EVENT", new Consumer<String>() {
            @Override
            public void accept(String packName) {
                List<DownloadItem> items = adapter.getData();
                for (int i = 0; i < items.size(); i++) {
                    // Rows are matched by the record's package name; the handler returns after the
                    // first match, so at most one row is removed per event.
                    if (packName.equals(items.get(i).record.getPackName())) {
                        // The row's subscription is disposed before the row is removed, while the
                        // item is still at hand.
                        Utils.dispose(items.get(i).disposable);
                        adapter.remove(i);
                        // The list is checked after removal, so removing the last row switches to
                        // the empty view.
                        if (items.isEmpty()) {
                            showEmptyView();
                        }
                        return;
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Disposes every row still in the list, so no download subscription keeps running after
        // the activity is destroyed.
        for (DownloadItem item : adapter.getData()) {
            Utils.dispose(item.disposable);
        }
    }

    /** 没有下载记录时显示 */
    public void showEmptyView() {
        emptyView.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
    }

    @Override
    public void returnDownloadingApps(List<DownloadItem> list) {
        // Null and an empty list are treated alike: both show the empty view.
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
        loadingTip.setLoadingTip(LoadingTip.LoadStatus.sereverError, msg);
    }

    /** 每行是一个 DownloadViewHolder */
    static class DownloadAdapter extends AbstractAdapter<DownloadItem, DownloadViewHolder> {
        @Override
        protected DownloadViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            // Passes the adapter itself to each holder.
            return new DownloadViewHolder(parent, this);
        }

        @Override
        protected void bindItem(DownloadViewHolder holder, int position) {
            holder.setData(get(position));
        }
    }
}
