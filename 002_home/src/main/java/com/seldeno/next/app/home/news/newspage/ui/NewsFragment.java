/*
 * Shows one channel's news as a pull-to-refresh, load-more list fed through NewsListPresenter. The
 * first load waits until initPresenter has armed it and the fragment is visible, then posts a
 * request whose delay depends on the channel pager's state; further pages come from onLoadMore,
 * and refreshes from onRefresh and the home callbacks. The adapter's page bean records whether the
 * request in flight is a refresh, which returnNewsListData, showLoading and showErrorTip read to
 * choose between replacing and appending and between the full-screen tip, header and footer. The
 * destroyed flag keeps late answers and posted tasks away from the views.
 */
package com.seldeno.next.app.home.news.newspage.ui;

import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import butterknife.Bind;

import com.seldeno.next.app.home.AggHomeApplication;
import com.seldeno.next.app.home.CollapseState;
import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.callback.BackCallback;
import com.seldeno.next.app.home.callback.ChannelCallback;
import com.seldeno.next.app.home.callback.HomeCallback;
import com.seldeno.next.app.home.callback.MenuRefreshListener;
import com.seldeno.next.app.home.callback.PageStateCallback;
import com.seldeno.next.app.home.adapter.NewListAdapter;
import com.seldeno.next.app.home.bean.SearchNewsBean;
import com.seldeno.next.app.home.news.main.ui.NewsViewPager;
import com.seldeno.next.app.home.news.newspage.contract.NewsListContract;
import com.seldeno.next.app.home.news.newspage.model.NewsListModel;
import com.seldeno.next.app.home.news.newspage.presenter.NewsListPresenter;
import com.seldeno.next.common.base.BaseFragment;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.LoadingTip;
import com.seldeno.next.irecyclerview.IRecyclerView;
import com.seldeno.next.irecyclerview.OnLoadMoreListener;
import com.seldeno.next.irecyclerview.OnRefreshListener;
import com.seldeno.next.irecyclerview.animation.ScaleInAnimation;
import com.seldeno.next.irecyclerview.widget.LoadMoreFooterView;

import java.util.ArrayList;
import java.util.List;

public class NewsFragment extends BaseFragment<NewsListPresenter, NewsListModel> implements HomeCallback, ChannelCallback,
        PageStateCallback, NewsListContract.View, OnLoadMoreListener, OnRefreshListener {

    @Bind(R.id.news_recycler)
    IRecyclerView mNewsRecycler;

    @Bind(R.id.loadedTip)
    LoadingTip mLoadingTipView;

    private NewListAdapter newsAdapter;

    private LinearLayoutManager layoutManager;


    private String newsType = "";
    /**
     * Items per request, kept as a string because every request parameter is one.
     */
    private String pageSize = "20";
    /**
     * Next page to request, zero being the first. Advanced by returnNewsListData unless the result
     * and the list are both empty; one after a refresh's result, reset on retry and onDestroyView.
     */
    private int page = 0;
    private int labelId = 0;
    /**
     * Armed by initPresenter and consumed when loadNewsData schedules the first load; with
     * loadRequested it limits that load to one per view.
     */
    private boolean pendingLoad = false;
    /**
     * True from onDestroyView until the next initPresenter; callbacks that can outlive the view
     * check it before touching views.
     */
    private boolean destroyed = false;
    /**
     * Set once the first load is posted so later visibility changes post no second one;
     * onDestroyView clears it for the next view.
     */
    private boolean loadRequested = false;
    /**
     * Posts the delayed first load; onDestroyView drops what it still holds.
     */
    private Handler loadHandler = new Handler();

    /**
     * Backing list handed to the adapter; the parameter of the same name in returnNewsListData
     * shadows it there.
     */
    private List<SearchNewsBean.NewsBean> newsList = new ArrayList<>();

    /**
     * Looked up from the application's search main on first need; it also serves as the channel
     * callback and the source of the header state.
     */
    private NewsViewPager newsPager;
    private BackCallback channelCallback;
    private MenuRefreshListener refreshCallback;

    /**
     * This fragment's tab position, used to ask the pager whether its channel is in selected mode.
     */
    private int pageIndex = 0;

    private CollapseState headerState = CollapseState.STATE_COLLAPSED;


    /**
     * Can be called before the view exists; loadNewsData posts nothing until initPresenter has
     * armed it.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        loadNewsData();
    }

    @Override
    public void onDestroyView() {
        // Clearing the flags and page lets a recreated view start again from page zero with its
        // own first load, and queued load tasks are dropped.
        super.onDestroyView();
        destroyed = true;
        loadHandler.removeCallbacksAndMessages(null);
        loadRequested = false;
        pendingLoad = false;
        page = 0;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.fragment_news_layout;
    }

    @Override
    public void initPresenter() {
        // loadNewsData, from initView or setUserVisibleHint, only fires after this has set
        // pendingLoad.
        mPresenter.setVM(this, mModel);
        destroyed = false;
        pendingLoad = true;
    }

    @Override
    protected void initView() {

        // Missing keys give 0 for the two ints and null for the type string, as Bundle does.
        if (getArguments() != null){
            newsType = getArguments().getString("news_type");
            labelId = getArguments().getInt("news_lable_id");
            pageIndex = getArguments().getInt("news_page_index");
        }

        // The pager doubles as the BackCallback that loadNewsData consults for channel edits.
        if (newsPager == null){
            newsPager = AggHomeApplication.getSearchMain().getNewsPager();
            channelCallback = newsPager;
        }

        layoutManager = new LinearLayoutManager(getContext());
        mNewsRecycler.setLayoutManager(layoutManager);

        // Emptying the list before building a new adapter keeps items from a previous view out of
        // the recreated one.
        newsList.clear();
        newsAdapter = new NewListAdapter(getActivity(), newsList, labelId);
        newsAdapter.openLoadAnimation(new ScaleInAnimation());
        mNewsRecycler.setAdapter(newsAdapter);
        mNewsRecycler.setOnRefreshListener(this);
        mNewsRecycler.setOnLoadMoreListener(this);
        // Syncs pull-to-refresh with the pager's header, which disables it while expanded.
        refreshHeaderState();



        mLoadingTipView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the no-data tip (custom status) acts as a retry button; a retry restarts
                // from page zero without marking a refresh, so its answer is appended.
                if(mLoadingTipView.getLoadingTip() == LoadingTip.LoadStatus.custom){
                    if(NetWorkUtils.hasNetwork(getContext())){
                        page = 0;
                        mPresenter.getNewsListDataRequest(String.valueOf(page), pageSize, newsType);
                    }else{
                        ToastUitl.showShort(R.string.network_error_tip);
                    }
                }
            }
        });

        // Covers a fragment that is already visible while its view is built.
        loadNewsData();
    }

    /**
     * Runs its body at most once per view. The delay is 1000 ms when a channel edit is in
     * progress, which this call also finishes, or when this tab is in the pager's selected mode,
     * and 200 ms otherwise; e.g. a visible tab with no edit requests page 0 after 200 ms.
     */
    public void loadNewsData(){
        final int delayMillis;
        if(pendingLoad && !loadRequested && getUserVisibleHint()){
            pendingLoad = false;
            loadRequested = true;
            if(channelCallback != null && channelCallback.isChannelChanging()){
                LogUtils.logi("~~~~~~~~~~~~~~~~~频道编辑延时~~~~~~~~~~~~~~~~~");
                channelCallback.finishChannelChange();
                delayMillis = 1000;
            }else if(newsPager != null && newsPager.isChannelInSelectedMode(pageIndex)){
                delayMillis = 1000;
                LogUtils.logi("~~~~~~~~~~~~~~~~~~~Tab选中延时 ： " + delayMillis);
            }else{
                delayMillis = 200;
            }
            // Called before the delay so the full-screen loading tip appears at once while page is
            // still 0.
            showLoading("");
            loadHandler.postDelayed(new Runnable() {
                public void run() {
                    // Checked again because the view may be torn down during the delay.
                    if(!destroyed){
                        if(NetWorkUtils.hasNetwork(getContext())){
                            mPresenter.getNewsListDataRequest(String.valueOf(page), pageSize, newsType);
                        }else{
                            // Offline with items shown, the tip is cleared to keep them visible;
                            // with none, the no-data image offers the tap-to-retry.
                            if(newsAdapter != null && newsAdapter.getSize() > 0){
                                LogUtils.logi("~~~~~~~~~~~~~~~~没有网络噢~~~~~~~~~~~~~~~~~");
                                mLoadingTipView.setLoadingTip(LoadingTip.LoadStatus.finish);
                            }else{
                                mLoadingTipView.setLoadingTip(LoadingTip.LoadStatus.custom, R.mipmap.news_no_data);
                            }
                        }
                    }
                }
            }, delayMillis);
        }
    }

    /**
     * Looked up lazily and cached; the menu bar's refresh indicators are switched off through it
     * when a request ends.
     */
    public MenuRefreshListener getRefreshCallback(){
        if (refreshCallback == null){
            refreshCallback = AggHomeApplication.getSearchMain().getRefreshCallback();
        }
        return refreshCallback;
    }

    /**
     * Reads the header state from the pager, looking the pager up first if initView has not done
     * so.
     */
    public void refreshHeaderState(){
        if (newsPager == null){
            newsPager = AggHomeApplication.getSearchMain().getNewsPager();
        }
        setHeaderState(newsPager.getHeaderState());
    }

    /**
     * The state is stored even without a view and applied only while the recycler exists: expanded
     * hides the refresh header and disables pull-to-refresh, and any other state shows and enables
     * them.
     */
    public void setHeaderState(CollapseState state) {
        headerState = state;
        if(!destroyed && mNewsRecycler != null){
            if(state == CollapseState.STATE_EXPANDED){
                setHeaderVisibility(mNewsRecycler, View.GONE);
                mNewsRecycler.setRefreshEnabled(false);
            }else{
                setHeaderVisibility(mNewsRecycler, View.VISIBLE);
                mNewsRecycler.setRefreshEnabled(true);
            }
        }
    }

    @Override
    public void scrollToTop(boolean isTopVisible) {
        if(!destroyed){
            if(isTopVisible){
                mNewsRecycler.scrollToPosition(0);
            }else{
                int firstVisiblePosition = layoutManager.findFirstCompletelyVisibleItemPosition();
                if(firstVisiblePosition >= 50){
                    mNewsRecycler.scrollToPosition(0);
                }else{
                    mNewsRecycler.smoothScrollToPosition(0);
                }
            }
        }
    }

    @Override
    public void returnNewsListData(List<SearchNewsBean.NewsBean> newsList) {
        // A null list is ignored; an empty one with no items shown yields the no-data tip and ends
        // a pull-to-refresh.
        if(destroyed || newsList == null){ return; }
        if(newsList.size() == 0 && newsAdapter.getSize() == 0){
            mNewsRecycler.setRefreshing(false);
            mLoadingTipView.setLoadingTip(LoadingTip.LoadStatus.custom, R.mipmap.news_no_data);
        }else{
            // Advanced before the branch; a refresh overrides it below, and an empty load-more
            // page still moves it on.
            page++;
            // The flag is set by onRefresh and cleared by onLoadMore, so it tells which kind of
            // request this answer belongs to.
            if(newsAdapter.getPageBean().isRefresh()){
                // The list now holds page zero alone, so load-more goes on from page one.
                page = 1;
                mNewsRecycler.setRefreshing(false);
                newsAdapter.replaceAll(newsList);
            }else{
                // An empty page after earlier ones marks the footer as the end rather than adding
                // rows.
                if(newsList.size() > 0){
                    mNewsRecycler.setLoadMoreStatus(LoadMoreFooterView.Status.GONE);
                    newsAdapter.addAll(newsList);
                }else{
                    mNewsRecycler.setLoadMoreStatus(LoadMoreFooterView.Status.THE_END);
                }
            }
        }

    }

    @Override
    public void showLoading(String title) {
        // Only the first page outside a refresh gets the full-screen tip; later pages show the
        // footer and refreshes the header. The presenter also calls this as each request starts.
        if(page == 0 && !newsAdapter.getPageBean().isRefresh()){
            mLoadingTipView.setLoadingTip(LoadingTip.LoadStatus.loading);
        }
    }

    @Override
    public void stopLoading() {
        // The menu bar's indicators belong to the search main, not this view, so they are cleared
        // even after onDestroyView.
        getRefreshCallback().onHomeRefresh(false);
        getRefreshCallback().onBtnRefresh(false);
        // An answer can come after onDestroyView, when the tip is no longer bound.
        if(!destroyed){
            mLoadingTipView.setLoadingTip(LoadingTip.LoadStatus.finish);
        }
    }

    @Override
    public void showErrorTip(String msg) {
        // A failed request ends the spinners it started: the menu bar's, the refresh header's, and a
        // loading footer, which shows the failure and loads again on the next scroll to the end.
        // After onDestroyView only the menu bar's are left.
        getRefreshCallback().onHomeRefresh(false);
        getRefreshCallback().onBtnRefresh(false);
        if(destroyed){ return; }
        mNewsRecycler.setRefreshing(false);
        if(!newsAdapter.getPageBean().isRefresh()){
            mNewsRecycler.setLoadMoreStatus(LoadMoreFooterView.Status.ERROR);
        }
        // With rows already shown the failure only clears the tip and keeps them; with none the
        // no-data image offers the retry set up in initView.
        if(newsAdapter != null && newsAdapter.getItemCount() > 0){
            LogUtils.logi("~~~~~~~~~~请求新闻失败了， mNewsType = " + newsType);
            mLoadingTipView.setLoadingTip(LoadingTip.LoadStatus.finish);
        }else{
            mLoadingTipView.setLoadingTip(LoadingTip.LoadStatus.custom, R.mipmap.news_no_data);
        }
    }



    /**
     * Clearing the refresh flag makes the answer append; page is the next page not yet loaded,
     * e.g. 1 right after the first page arrived.
     */
    @Override
    public void onLoadMore(View loadMoreView) {
        if (!destroyed) {
            newsAdapter.getPageBean().setRefresh(false);
            mNewsRecycler.setLoadMoreStatus(LoadMoreFooterView.Status.LOADING);
            mPresenter.getNewsListDataRequest(String.valueOf(page), pageSize, newsType);
        }
    }

    @Override
    public void onRefresh() {
        if (!destroyed) {
            // Refresh asks for page zero; the result replaces the list. page is set only then, so a
            // failed refresh leaves load-more at the page it had reached.
            newsAdapter.getPageBean().setRefresh(true);
            mPresenter.getNewsListDataRequest("0", pageSize, newsType);
        }
    }

    /**
     * Does nothing once the view is gone or when the recycler has no refresh header.
     */
    private void setHeaderVisibility(IRecyclerView recyclerView, int visibility){
        if (!destroyed && recyclerView.getRefreshHeaderView() != null){
            recyclerView.getRefreshHeaderView().setVisibility(visibility);
        }
    }


    @Override
    public void onFloatBtnClick(View v) {
        scrollToTop(false);
    }

    @Override
    public boolean onBackCallback() {
        return false;
    }

    /**
     * Turns on the menu bar's home refresh indicator, which stopLoading or showErrorTip turns off
     * when the refresh answers, and jumps to the top before refreshing.
     */
    @Override
    public void onHomeCallback() {
        if (!destroyed) {
            getRefreshCallback().onHomeRefresh(true);
            scrollToTop(true);
            onRefresh();
        }
    }

    @Override
    public void onRefreshCallback() {
        if (!destroyed) {
            scrollToTop(false);
            onRefresh();
        } else {
            getRefreshCallback().onBtnRefresh(false);
        }
    }

    @Override
    public void onMenuCallback() {

    }

    @Override
    public void onPageExpanded() {
        LogUtils.logi("~~~~~~~~~~~~~~新闻页展开啦~~~~~~~~~~~~~~~~~");
        headerState = CollapseState.STATE_EXPANDED;
        setHeaderState(headerState);
        scrollToTop(true);
    }

    @Override
    public void onPageCollapsed() {
        LogUtils.logi("~~~~~~~~~~~~~~新闻页收起来啦~~~~~~~~~~~~~~~~~");
        headerState = CollapseState.STATE_COLLAPSED;
        setHeaderState(headerState);
    }
}
