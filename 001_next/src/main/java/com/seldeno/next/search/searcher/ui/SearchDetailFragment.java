/*
 * Shows the live match list while the user types: two fixed entrance items (search news, search
 * web), installed apps matched by the local-app presenter, and hot-search and app results from the
 * net-search presenter, all merged into one adapter. Input that arrives before the view exists is
 * kept in pendingInput and replayed at the end of initView. Each new query disposes the
 * subscriptions held by the previous matched items, clears the adapter and issues both queries;
 * each result is merged with whatever the adapter already shows through getSortedSearchList.
 * Package add and remove events refresh the local app data, and an add also marks a matching shown
 * item as installed.
 */
package com.seldeno.next.search.searcher.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.adapter.ManualSearchAdapter;
import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.SearchEntranceBean;
import com.seldeno.next.bean.SearchMatchedBean;
import com.seldeno.next.callback.SearchInputHandler;
import com.seldeno.next.callback.ParentMenuHost;
import com.seldeno.next.common.base.BaseFragment;
import com.seldeno.next.irecyclerview.IRecyclerView;
import com.seldeno.next.rxdownload.function.Utils;
import com.seldeno.next.search.searcher.client.localapp.contract.LocalAppContract;
import com.seldeno.next.search.searcher.client.localapp.model.LocalAppModelImpl;
import com.seldeno.next.search.searcher.client.localapp.presenter.LocalAppPresenterImpl;
import com.seldeno.next.search.searcher.server.netsearch.contract.NetSearchContract;
import com.seldeno.next.search.searcher.server.netsearch.model.NetSearchModelImpl;
import com.seldeno.next.search.searcher.server.netsearch.presenter.NetSearchPresenterImpl;
import com.seldeno.next.util.ContextUtils;

import java.util.ArrayList;
import java.util.List;

public class SearchDetailFragment extends BaseFragment<LocalAppPresenterImpl, LocalAppModelImpl> implements SearchInputHandler, LocalAppContract.View, NetSearchContract.View {
    private IRecyclerView searchDetailRecycler;
    private ManualSearchAdapter manualSearchAdapter;
    private List<BaseSearchBean> searchEntrances = new ArrayList<>();
    private NetSearchContract.Presenter netSearchPresenter;
    /**
     * Set by unhandleInput when input arrives before the view is ready; consumed once in initView.
     */
    private String pendingInput = null;

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_search_detail;
    }

    @Override
    public void initPresenter() {
        ((LocalAppPresenterImpl) mPresenter).setVM(this, mModel);
        netSearchPresenter = new NetSearchPresenterImpl();
        netSearchPresenter.setVM(this, new NetSearchModelImpl());
        netSearchPresenter.mContext = getContext();
    }

    @Override
    protected void initView(View view) {
        searchDetailRecycler = (IRecyclerView) rootView.findViewById(R.id.search_detail_recycler);
        searchDetailRecycler.getLoadMoreFooterView().setVisibility(View.GONE);
        searchDetailRecycler.getRefreshHeaderView().setVisibility(View.GONE);
        searchDetailRecycler.setLayoutManager(new LinearLayoutManager(getContext()));
        manualSearchAdapter = new ManualSearchAdapter(getContext(), (ParentMenuHost) getParentFragment());
        searchDetailRecycler.setAdapter(manualSearchAdapter);

        // Entrances are built before any query runs so the fallback in the show methods always has
        // them to display.
        buildEntranceList();
        mPresenter.prepareLocalAppData();
        netSearchPresenter.updateSearchHotOfflineData();

        // Cleared after replay so the stored input is searched only once.
        if (!TextUtils.isEmpty(pendingInput)) {
            onSearchWithInput(pendingInput);
            pendingInput = null;
        }

        monitorForLocalAppChange();
    }

    /**
     * 构建两个搜索项: 搜索新闻 搜索网页
     */
    private void buildEntranceList() {
        searchEntrances.clear();

        SearchEntranceBean searchNewsEntrance = new SearchEntranceBean();
        searchNewsEntrance.setEntranceTitle(ContextUtils.getString(R.string.search_news_entrance));
        searchNewsEntrance.setEntranceType(0);

        SearchEntranceBean searchWebEntrance = new SearchEntranceBean();
        searchWebEntrance.setEntranceTitle(ContextUtils.getString(R.string.search_web_entrance));
        searchWebEntrance.setEntranceType(1);

        searchEntrances.add(searchNewsEntrance);
        searchEntrances.add(searchWebEntrance);
    }

    /**
     * 输入关键词去匹配本地应用及网络数据
     * @param strKeywords 搜索关键字
     */
    @Override
    public void onSearchWithInput(final String strKeywords) {
        // Subscriptions are disposed before the adapter is cleared, since the items that hold them
        // are gone once cleared.
        disposeMatchedItems();

        if (searchDetailRecycler != null)
            searchDetailRecycler.post(new Runnable() {
                @Override
                public void run() {
                    if (manualSearchAdapter != null) manualSearchAdapter.clear();
                }
            });

        if (mPresenter != null) mPresenter.getMatchedLocalApp(strKeywords);
        if (netSearchPresenter != null) netSearchPresenter.querySearchHotAndAppData(strKeywords);
    }

    @Override
    public void unhandleInput(String keyword) {
        pendingInput = keyword;
    }

    @Override
    public void showMatchedHotAndAppData(List<BaseSearchBean> beans) {
        if (beans != null && beans.size() > 0) {
            List<BaseSearchBean> tempList = manualSearchAdapter.getAll();
            // Local-app items already in the adapter are passed first and the new results second,
            // the same order showMatchedApp uses.
            tempList = netSearchPresenter.getSortedSearchList(tempList, beans, searchEntrances);
            manualSearchAdapter.replaceAll(tempList);
        } else  {
            // An empty result shows the entrances only when nothing is displayed, so an earlier
            // non-empty local-app result is not wiped.
            if (manualSearchAdapter.getAll().size() == 0) manualSearchAdapter.replaceAll(searchEntrances);
        }
    }

    @Override
    public void showMatchedApp(List<BaseSearchBean> beans) {
        if (beans != null && beans.size() > 0) {
            List<BaseSearchBean> tempList = netSearchPresenter.getSortedSearchList(beans,
                    manualSearchAdapter.getAll(), searchEntrances);
            manualSearchAdapter.replaceAll(tempList);
        } else  {
            if (manualSearchAdapter.getAll().size() == 0) manualSearchAdapter.replaceAll(searchEntrances);
        }
    }


    @Override
    public void monitorForLocalAppChange() {

    }

    @Override
    public void handleAddEvent(String packName) {
        if (mPresenter != null)
            mPresenter.refreshLocalApp(packName, true);

        // Items of bean type 3 are SearchMatchedBean; only the first with this package is marked
        // installed, then the whole list is redrawn.
        for (BaseSearchBean matchedItem : manualSearchAdapter.getAll()) {
            if (matchedItem.getBeanType() == 3) {
                SearchMatchedBean match = (SearchMatchedBean) matchedItem;
                if (packName.equals(match.getPackName())) {
                    match.setInstalled(true);
                    break;
                }
            }
        }
        manualSearchAdapter.notifyDataSetChanged();
    }


    @Override
    public void handleRemoveEvent(String packName) {
        if (mPresenter != null)
            mPresenter.refreshLocalApp(packName, false);

    }

    /**
     * 释放所有的关联项: 释放所有匹配项的disposable
     */
    private void disposeMatchedItems() {
        // Before initView builds the adapter there is nothing to dispose.
        if (manualSearchAdapter != null) {
            for (BaseSearchBean matchedItem : manualSearchAdapter.getAll()) {
                if (matchedItem.getBeanType() == 3) {
                    Utils.dispose(((SearchMatchedBean) matchedItem).disposable);
                }
            }
        }
    }



    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // Disposed here so subscriptions held by shown items do not outlive the view.
        disposeMatchedItems();
        if (netSearchPresenter != null) {
            netSearchPresenter.onDestroy();
            netSearchPresenter = null;
        }
    }
}
