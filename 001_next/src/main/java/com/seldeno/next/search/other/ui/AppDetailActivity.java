/*
 * Shows a paged list of apps for the package, source and class code passed in the intent. Pages
 * are fetched through AppDetailPresenter, and each non-empty page is appended to
 * AppDetailListAdapter. pageIndex is the only paging state: load-more raises it before asking, and
 * an empty or failed page lowers it again so the next scroll asks for the same page. Install and
 * removal events received through mRxManager flip the installed flag of matching rows. onDestroy
 * releases the disposable that each row holds.
 */
package com.seldeno.next.search.other.ui;

import android.support.v7.widget.LinearLayoutManager;

import com.seldeno.next.R;
import com.seldeno.next.bean.AppDetailData;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.common.commonwidget.NormalTitleBar;
import com.seldeno.next.recycleview.PracticalRecyclerView;
import com.seldeno.next.rxdownload.function.Utils;
import com.seldeno.next.search.other.adapter.AppDetailListAdapter;
import com.seldeno.next.search.other.contract.AppDetailContract;
import com.seldeno.next.search.other.model.AppDetailModel;
import com.seldeno.next.search.other.presenter.AppDetailPresenter;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 应用详情页：extras packageName、source、classCode；列表按页追加（第 1 页起），每行带下载按钮
 */
public class AppDetailActivity extends BaseActivity<AppDetailPresenter, AppDetailModel> implements AppDetailContract.View {
    private PracticalRecyclerView recycler;
    private LoadingTip loadingTip;
    private AppDetailListAdapter adapter;
    private String packageName;
    private String source;
    private String classCode;
    /**
     * The 1-based page to request next; it never drops below 1 because both rollbacks first check
     * pageIndex > 1.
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
        // The extras are read before requestPage runs at the end of initView, and they are sent
        // exactly as read, null included.
        packageName = getIntent().getStringExtra("packageName");
        source = getIntent().getStringExtra("source");
        classCode = getIntent().getStringExtra("classCode");
        ((NormalTitleBar) findViewById(R.id.ntb_app_detail)).backClickFinish(this);
        ((NormalTitleBar) findViewById(R.id.ntb_app_detail)).setTitleText(getString(R.string.app_detail_title));
        loadingTip = (LoadingTip) findViewById(R.id.app_detail_loadedTip);
        recycler = (PracticalRecyclerView) findViewById(R.id.irv_app_detail);
        adapter = new AppDetailListAdapter();
        recycler.setLayoutManager(new LinearLayoutManager(this));
        recycler.setAutoLoadEnable(true);
        recycler.setLoadMoreViewEnabled(true);
        recycler.setAdapter(adapter);
        recycler.setLoadMoreListener(new PracticalRecyclerView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page number rises before the request, so a failed or empty answer must undo
                // it; returnAppDetailInfoData and showErrorTip do that.
                pageIndex++;
                requestPage();
            }
        });
        loadingTip.setOnReloadListener(new LoadingTip.onReloadListener() {
            @Override
            public void reload() {
                // Reload leaves pageIndex unchanged, so it repeats the request that failed while
                // the list was empty.
                requestPage();
            }
        });
        // ApkInstallerReceiver's events turn the row's button into "打开" and back.
        mRxManager.on("APP_ADD_EVENT", new Consumer<String>() {
            @Override
            public void accept(String packName) throws Exception {
                markInstalled(packName, true);
            }
        });
        mRxManager.on("APP_REMOVED_EVENT", new Consumer<String>() {
            @Override
            public void accept(String packName) throws Exception {
                markInstalled(packName, false);
            }
        });
        // An uninstall started from this page is handled the same way as a removal event.
        mRxManager.on("RXBUS_UNINSTALL_APP_REFRESH_DETAIL", new Consumer<String>() {
            @Override
            public void accept(String packName) throws Exception {
                markInstalled(packName, false);
            }
        });
        // The first request is sent last, once the adapter, the listeners and the event
        // subscriptions are all in place.
        requestPage();
    }

    private void requestPage() {
        mPresenter.getAppDetailInfoDataRequest(packageName, source, classCode, String.valueOf(pageIndex));
    }

    /**
     * Scans every row, so all rows with this package are updated, then redraws the whole list;
     * packName must not be null because equals is called on it.
     */
    private void markInstalled(String packName, boolean installed) {
        for (AppDetailData.AppDetailEntity app : adapter.getData()) {
            if (packName.equals(app.getPackName())) {
                app.setInstalled(installed);
            }
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void returnAppDetailInfoData(List<AppDetailData.AppDetailEntity> apps) {
        // The load-more footer is closed on every answer, whether or not the page is empty.
        recycler.closeLoadingMore();
        if (apps.size() > 0) {
            adapter.addAll(apps);
        } else if (pageIndex > 1) {
            pageIndex--; // past the last page: ask for the next one again later
        }
    }

    // The full-screen tips show only while the list is empty.
    @Override
    public void showLoading(String title) {
        if (adapter.getDataSize() <= 0) {
            loadingTip.setLoadingTip(LoadingTip.LoadStatus.loading);
        }
    }

    @Override
    public void stopLoading() {
        // Always sets the tip to finish, even when showLoading left it alone because rows were
        // already shown.
        loadingTip.setLoadingTip(LoadingTip.LoadStatus.finish);
    }

    @Override
    public void showErrorTip(String msg) {
        // Example: page 3 fails after two pages are shown, so pageIndex drops back to 2 and the
        // next load-more asks for 3 again. With an empty list the full-screen error shows instead
        // and pageIndex stays as it is, so reload repeats the same request.
        recycler.closeLoadingMore();
        if (adapter.getDataSize() <= 0) {
            loadingTip.setLoadingTip(LoadingTip.LoadStatus.netError, msg);
        } else if (pageIndex > 1) {
            pageIndex--;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Each row's disposable is handed to Utils.dispose once the page is destroyed.
        for (AppDetailData.AppDetailEntity app : adapter.getData()) {
            Utils.dispose(app.disposable);
        }
    }
}
