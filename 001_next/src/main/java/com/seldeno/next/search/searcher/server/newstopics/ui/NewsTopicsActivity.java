/*
 * Shows the news found for one keyword as a plain list. initView reads the keyword, sets up the
 * title bar and the list, and starts the first request. The presenter then calls back showLoading,
 * stopLoading followed by returnNewsTopics, or showErrorTip. Each of these only changes the
 * LoadingTip, except returnNewsTopics, which also fills the adapter.
 */
package com.seldeno.next.search.searcher.server.newstopics.ui;

import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.adapter.NewListAdapter;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.common.commonwidget.NormalTitleBar;
import com.seldeno.next.irecyclerview.IRecyclerView;
import com.seldeno.next.search.searcher.server.newstopics.contract.NewsTopicsContract;
import com.seldeno.next.search.searcher.server.newstopics.model.NewsTopicsModel;
import com.seldeno.next.search.searcher.server.newstopics.presenter.NewsTopicsPresenter;

import java.util.List;

/**
 * 新闻专题页：extra NewsTopicsKey 为关键词（FromSearch / FromHotWords 标明来处），行点开详情页，返回回到来处
 */
public class NewsTopicsActivity extends BaseActivity<NewsTopicsPresenter, NewsTopicsModel> implements NewsTopicsContract.View {
    private LoadingTip loadingTip;
    private NewListAdapter adapter;
    /**
     * Kept so that the reload listener repeats the same request.
     */
    private String keyword;

    @Override
    public int getLayoutId() {
        return R.layout.activity_news_topics;
    }

    @Override
    public void initPresenter() {
        mPresenter.setVM(this, mModel);
    }

    @Override
    public void initView() {
        // A missing extra leaves keyword null, and that null is then used as both the title and
        // the query.
        keyword = getIntent().getStringExtra("NewsTopicsKey");
        NormalTitleBar titleBar = (NormalTitleBar) findViewById(R.id.ntb_news_topics);
        titleBar.setTitleText(keyword);
        titleBar.backClickFinish(this);
        loadingTip = (LoadingTip) findViewById(R.id.news_topics_loadedTip);
        IRecyclerView recycler = (IRecyclerView) findViewById(R.id.news_topics_recycler);
        // Header and footer are hidden, so the list offers neither pull to refresh nor loading
        // more; a new request comes only through the LoadingTip reload.
        recycler.getLoadMoreFooterView().setVisibility(View.GONE);
        recycler.getRefreshHeaderView().setVisibility(View.GONE);
        recycler.setLayoutManager(new LinearLayoutManager(this));
        // No fragment: rows open the detail page marked FromHotWords, and back returns here.
        adapter = new NewListAdapter(this, 0, "topics", null, false);
        recycler.setAdapter(adapter);
        loadingTip.setOnReloadListener(new LoadingTip.onReloadListener() {
            @Override
            public void reload() {
                mPresenter.getNewsTopicsRequest(keyword);
            }
        });
        mPresenter.getNewsTopicsRequest(keyword);
    }

    @Override
    public void returnNewsTopics(List<NewsMixedListBean.NewsMixedBean> newsList) {
        adapter.replaceAll(newsList);
        // An empty result replaces the finish state that stopLoading set just before with the
        // custom empty message; a non-empty result leaves it finished.
        if (newsList.isEmpty()) {
            loadingTip.setLoadingTip(LoadingTip.LoadStatus.custom, getString(R.string.search_topics_empty));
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
        // The message from the presenter's error callback is shown as it is.
        loadingTip.setLoadingTip(LoadingTip.LoadStatus.netError, msg);
    }
}
