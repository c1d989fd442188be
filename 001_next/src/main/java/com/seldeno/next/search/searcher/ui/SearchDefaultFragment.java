/*
 * Builds the default search page with three sections (search history, hot searches and hot news),
 * each a non-scrolling list that the presenter callbacks fill and show or hide. initPresenter
 * wires the history presenter from the base class, creates separate hot-search and hot-news
 * presenters and starts ad requests; initView then builds the lists and click handlers. onResume
 * refetches any empty section, starts the periodic hot search request and reloads history, while
 * onPause destroys the hot-search presenter and the next onResume rebuilds it. History is held in
 * searchHistoryList and shown collapsed to four items unless expanded, and the slide-menu event
 * also reports each hot news item's impression once.
 */
package com.seldeno.next.search.searcher.ui;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.ad.AdManager;
import com.seldeno.next.ad.AdManager2;
import com.seldeno.next.adapter.HistoryRecyclerAdapter;
import com.seldeno.next.adapter.HotNewsAdapter;
import com.seldeno.next.adapter.HotSearchListAdapter;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.HotSearchBean;
import com.seldeno.next.bean.NewsMixedListBean;
import com.seldeno.next.bean.SearchHistoryBean;
import com.seldeno.next.callback.FragmentEventListener;
import com.seldeno.next.callback.ParentMenuHost;
import com.seldeno.next.callback.SearchHistoryCallback;
import com.seldeno.next.common.base.BaseFragment;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.SoftInputKeyboardUtils;
import com.seldeno.next.common.commonwidget.CommonTipDialog;
import com.seldeno.next.irecyclerview.IRecyclerView;
import com.seldeno.next.news.NewsParentFragment;
import com.seldeno.next.search.searcher.client.history.contract.SearchHistoryContract;
import com.seldeno.next.search.searcher.client.history.model.SearchHistoryModelImpl;
import com.seldeno.next.search.searcher.client.history.presenter.SearchHistoryPresenterImpl;
import com.seldeno.next.search.searcher.server.hotnews.contract.HotNewsContract;
import com.seldeno.next.search.searcher.server.hotnews.model.HotNewsModel;
import com.seldeno.next.search.searcher.server.hotnews.presenter.HotNewsPresenter;
import com.seldeno.next.search.searcher.server.hotsearch.contract.HotSearchContract;
import com.seldeno.next.search.searcher.server.hotsearch.model.HotSearchModelImpl;
import com.seldeno.next.search.searcher.server.hotsearch.presenter.HotSearchPresenterImpl;
import com.seldeno.next.util.ReportUtils;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.widget.ScrollGridLayoutManager;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchDefaultFragment extends BaseFragment<SearchHistoryPresenterImpl, SearchHistoryModelImpl>
		implements FragmentEventListener, SearchHistoryCallback, SearchHistoryContract.View, HotNewsContract.View,HotSearchContract.View{

	private ImageView clearHistoryImage;
	private LinearLayout historyTitleLayout;
	private TextView newsHotChange;
	private TextView hotNewsMoreText;

	private LinearLayout searchHistoryLayout;
	private LinearLayout hotSearchLayout;
	private LinearLayout hotNewsLayout;
	private IRecyclerView historyRecycler;
	private IRecyclerView hotSearchRecycler;
	private IRecyclerView hotNewsRecycler;
	private HistoryRecyclerAdapter historyAdapter;
	private HotNewsAdapter hotNewsAdapter;
	/**
	 * Full history in display order; while collapsed the adapter holds only its first four
	 * entries, so deletes and re-renders work from this list, not from the adapter.
	 */
	private List<BaseSearchBean> searchHistoryList = new ArrayList<>();
	private HotSearchListAdapter hotSearchAdapter;
	/**
	 * Toggled by the history title; refreshHistoryList reads it on every reload and delete, so the
	 * chosen expanded or collapsed state persists until toggled again.
	 */
	private boolean historyExpanded = false;

	/**
	 * Nulled in onPause and onDestroyView, while hotNewsPresenter is nulled only in onDestroyView,
	 * so the event handlers check both before use.
	 */
	private HotSearchContract.Presenter hotSearchPresenter;
	private HotNewsContract.Presenter hotNewsPresenter;


	/**
	 * Both events refetch only the sections whose adapter is still empty, so lists that already
	 * have content are not reloaded. The adapter null checks cover events that arrive before
	 * initView has built the adapters; the presenter checks cover events while paused (onResume
	 * then refetches the hot searches) or after onDestroyView.
	 */
	private void subscribeEvents(){
		// 监听网络设置连接
		mRxManager.on("NETWORK_CONNECT_CHANNEL", new Consumer<Boolean>(){
			@Override
			public void accept(Boolean isNetConnected) throws Exception{
				if(isNetConnected){
					if(hotSearchPresenter != null && hotSearchAdapter != null && hotSearchAdapter.getSize() == 0)
						hotSearchPresenter.requestLatestHotSearch();
					if(hotNewsPresenter != null && hotNewsAdapter != null && hotNewsAdapter.getSize() == 0){
						hotNewsPresenter.requestHotNewsList("youlike");
					}
				}
			}
		});

		// 侧滑菜单隐藏 数据为空时重新拉取
		mRxManager.on("SLIDE_MENU_HIDDEN", new Consumer<Boolean>(){
			@Override
			public void accept(Boolean isSlideMenuHidden) throws Exception{

				if(isSlideMenuHidden){
					LogUtils.loge("SLIDE_MENU_HIDDEN 11111 进入");
					if(hotSearchPresenter != null && hotSearchAdapter != null && hotSearchAdapter.getSize() == 0)
						hotSearchPresenter.requestLatestHotSearch();
					if(hotNewsPresenter != null && hotNewsAdapter != null && hotNewsAdapter.getSize() == 0){
						hotNewsPresenter.requestHotNewsList("youlike");
					}
					// 上报新闻展示
					reportNewsShowInScreen();
				}
			}
		});
	}

	@Override
	public void onResume(){
		super.onResume();

		// After a pause the hot-search presenter was destroyed and nulled, so it is rebuilt here
		// with a fresh model; on the first resume the one from initPresenter is reused.
		if(hotSearchPresenter == null){
			hotSearchPresenter = new HotSearchPresenterImpl();
			hotSearchPresenter.setVM(this, new HotSearchModelImpl());
			hotSearchPresenter.mContext = getContext();
		}

		// Only sections whose adapter is still empty are refetched, so coming back to the page
		// keeps lists that already loaded.
		if(hotSearchAdapter != null && hotSearchAdapter.getSize() == 0)
			hotSearchPresenter.requestLatestHotSearch();
		if(hotNewsAdapter != null && hotNewsAdapter.getSize() == 0){
			hotNewsPresenter.requestHotNewsList("youlike");
		}
		hotSearchPresenter.requestHotSearchEveryMin(15 * 60L);
		// History is reloaded on every resume; the result arrives in showSearchHistory.
		mPresenter.getSearchHistory();

	}

	@Override
	protected int getLayoutResource(){
		return R.layout.fragment_search_default;
	}

	@Override
	public void initPresenter(){

		// Subscriptions are made before the presenters below exist, which is why the handlers
		// null-check the presenters.
		subscribeEvents();
		((SearchHistoryPresenterImpl) mPresenter).setVM(this, mModel);
		hotSearchPresenter = new HotSearchPresenterImpl();
		hotSearchPresenter.setVM(this, new HotSearchModelImpl());
		hotSearchPresenter.mContext = getContext();
		hotNewsPresenter = new HotNewsPresenter();
		hotNewsPresenter.setVM(this, new HotNewsModel());
		hotNewsPresenter.mContext = getContext();

		AdConfigBean adConfig = AdManager2.getInstance().getAdConfig("hot_news_ad_config");
		AdManager.getInstance().startAdRequests(adConfig);
	}

	@Override
	protected void initView(View view){

		clearHistoryImage = rootView.findViewById(R.id.clear_history_img);
		historyTitleLayout = rootView.findViewById(R.id.history_title_layout);
		newsHotChange = rootView.findViewById(R.id.news_hot_change);
		hotNewsMoreText = rootView.findViewById(R.id.hot_news_more_tv);

		searchHistoryLayout = rootView.findViewById(R.id.search_history_layout);
		hotSearchLayout = rootView.findViewById(R.id.hot_search_layout);
		hotNewsLayout = rootView.findViewById(R.id.hot_news_layout);
		historyRecycler = rootView.findViewById(R.id.history_recycler);
		hotSearchRecycler = rootView.findViewById(R.id.hot_search_recycler);
		hotNewsRecycler = rootView.findViewById(R.id.hot_news_recycler);

		// Footer and header of the recycler are hidden because these sections have no load-more or
		// pull-to-refresh.
		historyRecycler.getLoadMoreFooterView().setVisibility(View.GONE);
		historyRecycler.getRefreshHeaderView().setVisibility(View.GONE);
		// Two columns, so the four collapsed history entries fill two rows.
		ScrollGridLayoutManager scrollGridLayoutManager = new ScrollGridLayoutManager(getContext(), 2);

		historyRecycler.setLayoutManager(scrollGridLayoutManager);
		// The parent fragment must implement ParentMenuHost, otherwise this cast throws
		// ClassCastException.
		historyAdapter = new HistoryRecyclerAdapter(getContext(), this, (ParentMenuHost) getParentFragment());
		historyRecycler.setAdapter(historyAdapter);
		// The field outlives a rebuilt view, so stale entries are dropped here until
		// showSearchHistory refills it.
		searchHistoryList.clear();

		hotSearchRecycler.getLoadMoreFooterView().setVisibility(View.GONE);
		hotSearchRecycler.getRefreshHeaderView().setVisibility(View.GONE);
		// Vertical scrolling is turned off so the list does not handle vertical drags itself and
		// shows all its rows.
		LinearLayoutManager hotSearchLayoutManager = new LinearLayoutManager(getContext()) {
			@Override
			public boolean canScrollVertically() {
				//Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
				return false;
			}
		};
		hotSearchRecycler.setLayoutManager(hotSearchLayoutManager);
		hotSearchAdapter = new HotSearchListAdapter(getContext(), (ParentMenuHost) getParentFragment());
		hotSearchRecycler.setAdapter(hotSearchAdapter);

		hotNewsRecycler.getLoadMoreFooterView().setVisibility(View.GONE);
		hotNewsRecycler.getRefreshHeaderView().setVisibility(View.GONE);
		LinearLayoutManager hotNewsLayoutManager = new LinearLayoutManager(getContext()) {
			@Override
			public boolean canScrollVertically() {
				//Similarly you can customize "canScrollHorizontally()" for managing horizontal scroll
				return false;
			}
		};

		hotNewsRecycler.setLayoutManager(hotNewsLayoutManager);
		hotNewsAdapter = new HotNewsAdapter(getContext(), (AppCompatActivity) getActivity());
		hotNewsRecycler.setAdapter(hotNewsAdapter);

		bindClickListeners();
	}


	private void bindClickListeners(){
		clearHistoryImage.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				SoftInputKeyboardUtils.hideSoftInputKeyboard(getActivity());
				EventTracker.onEvent(getContext(), "hotnews_search_clean_history_click");
				// Only confirming the dialog clears the history; cancelling just logs an event.
				final CommonTipDialog clearHistoryDialog = new CommonTipDialog(getContext());
				clearHistoryDialog.setContentText(getString(R.string.clear_tips_content));
				clearHistoryDialog.setSingleButton(false);
				clearHistoryDialog.show();
				clearHistoryDialog.setOnDialogButtonsClickListener(new CommonTipDialog.OnDialogButtonsClickListener(){
					@Override
					public void onCancelClick(View view){
						EventTracker.onEvent(getContext(), "hotnews_search_clean_history_cancel_click");
					}

					@Override
					public void onConfirmClick(View view){
						EventTracker.onEvent(getContext(), "hotnews_search_clean_history_affirm_click");
						clearSearchHistory();
					}
				});
			}
		});

		historyTitleLayout.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){

				historyExpanded = !historyExpanded;
				refreshHistoryList(historyExpanded);
			}
		});

		newsHotChange.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				EventTracker.onEvent(getContext(), "hotnews_hot_news_refresh_click");
				hotNewsPresenter.requestHotNewsList("youlike");
			}
		});

		hotNewsMoreText.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View view){
				// With no menu controller the click does nothing, not even the tracking event.
				if(NewsParentFragment.getMenuController() != null){
					EventTracker.onEvent(getContext(), "hotnews_hot_news_more_click");
					NewsParentFragment.getMenuController().closeMenu(true);
				}
			}
		});
	}

	/**
	 * 保存搜索历史记录
	 *
	 * @param strKeywords 搜索关键词
	 */
	@Override
	public void saveHistory(String strKeywords){
		// Empty keywords are ignored, as are calls made before the presenter is attached.
		if(mPresenter == null || TextUtils.isEmpty(strKeywords))
			return;
		mPresenter.saveSearchHistory(strKeywords);
	}

	/**
	 * 展示搜索历史记录
	 *
	 * @param histories 搜索历史列表
	 */
	@Override
	public void showSearchHistory(List<BaseSearchBean> histories){
		LogUtils.logi("加载历史记录 size = " + histories.size());
		// Cleared first so repeated loads replace the list instead of appending duplicates.
		searchHistoryList.clear();
		if(histories.size() > 0){
			searchHistoryLayout.setVisibility(View.VISIBLE);
			// Collections.reverse reorders the caller's list in place before it is copied, so
			// display order is the reverse of the order the presenter returns.
			Collections.reverse(histories);
			searchHistoryList.addAll(histories);
			refreshHistoryList(historyExpanded);
		}else{
			searchHistoryLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 清空历史记录
	 */
	@Override
	public void clearSearchHistory(){
		// The section is hidden at once, without waiting for the presenter to clear stored
		// history.
		searchHistoryLayout.setVisibility(View.GONE);
		mPresenter.clearSearchHistory();
	}

	/**
	 * 展示异步任务返回的热搜关键字列表
	 *
	 * @param hotSearches 热搜关键字列表
	 */
	@Override
	public void showHotSearchView(List<HotSearchBean> hotSearches){
		// A null or empty result hides the whole section instead of showing an empty list.
		if(hotSearches != null && hotSearches.size() > 0){
			hotSearchAdapter.replaceAll(hotSearches);
			hotSearchLayout.setVisibility(View.VISIBLE);
		}else{
			hotSearchLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * 刷新历史搜索记录列表
	 *
	 * @param expande 展开或收起
	 */
	private void refreshHistoryList(boolean expande){
		if(searchHistoryList != null){
			// Example: with 7 entries, collapsed shows indexes 0 to 3 and expanded shows all 7;
			// with 3 entries all 3 show in either state and no expand event is logged.
			if(searchHistoryList.size() <= 4){
				historyAdapter.replaceAll(searchHistoryList);
			}else{
				if(expande){
					EventTracker.onEvent(getActivity(), "hotnews_expand_history");
					historyAdapter.replaceAll(searchHistoryList);
				}else{
					// A copy is passed rather than the subList view, which would become invalid
					// once searchHistoryList is structurally changed by onItemDelete or
					// showSearchHistory.
					List<BaseSearchBean> tempList = new ArrayList<>();
					tempList.clear();
					tempList.addAll(searchHistoryList.subList(0, 4));
					historyAdapter.replaceAll(tempList);
				}
			}
		}
	}

	@Override
	public void returnHotNewsList(List<NewsMixedListBean.NewsMixedBean> newsList){
		// An empty result leaves the section and its previous items as they were, unlike
		// showHotSearchView, which hides its section.
		if(newsList != null && newsList.size() > 0){
			hotNewsAdapter.replaceAll(newsList);
			hotNewsLayout.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onItemDelete(Object keyword){
		if(keyword != null && keyword instanceof BaseSearchBean){
			// 长按删除历史记录
			EventTracker.onEvent(getActivity(), "hotnews_search_long_press_delete_history_click");
			SearchHistoryBean history = (SearchHistoryBean) keyword;
			// remove drops the first element equal to the bean, and the presenter deletes the
			// stored entry by its keyword text.
			searchHistoryList.remove(history);
			mPresenter.clearSpecificHistory(history.getSearchHistory());
			// Re-rendering keeps the current state; for example, with 6 entries collapsed,
			// deleting one leaves 5 and the former fifth entry moves into the four shown.
			if(searchHistoryList.size() == 0){
				searchHistoryLayout.setVisibility(View.GONE);
			}else{
				refreshHistoryList(historyExpanded);
			}
		}
	}


	@Override
	public void onPause(){
		super.onPause();
		// Destroyed on every pause; onResume recreates it and restarts the periodic request.
		if(hotSearchPresenter != null){
			hotSearchPresenter.onDestroy();
			hotSearchPresenter = null;
		}

	}

	@Override
	public void onDestroyView(){
		super.onDestroyView();

		if(hotSearchPresenter != null){
			hotSearchPresenter.onDestroy();
			hotSearchPresenter = null;
		}

		if(hotNewsPresenter != null){
			hotNewsPresenter.onDestroy();
			hotNewsPresenter = null;
		}

	}

	/**
	 * 上报新闻和广告的屏幕展示
	 */
	private void reportNewsShowInScreen(){


		// Each item is reported once: the shown flag is set before reporting and checked on later
		// calls, so repeated slide-menu events skip items already counted.
		if(hotNewsAdapter != null){
			for(NewsMixedListBean.NewsMixedBean news : hotNewsAdapter.getAll()){
				if(news != null && !news.isNewsShowedInScreen()){
					// 设置被展示标识
					news.setNewsShowedInScreen(true);
					if(!news.isAdvert()){
						// 新闻上报
						LogUtils.loge("report 新闻:" + news.getTitle());

						ReportUtils.newsRequestShowClickReport(2, 2, 1, news.getNid(), news.getType());

						EventTracker.onEvent(getActivity(), "hotnews_video_show_in_screen");
					}else{
						// 广告上报
						LogUtils.loge("report 广告:" + news.getTitle());

						// Ads with a native ad object are reported only for the two listed types;
						// any other type with a native ad sends no report but still logs the two
						// events below.
						if(news.getmNativeAd() != null){
							if(news.isAdvert() && news.getmNativeAd() != null){
								if("baidu".equals(news.getType())){
									// 百度广告 请求展示点击上报
									ReportUtils.adRequestShowClickReport(1, 21, 1, "", "baidu");
								}else if("gdt".equals(news.getType())){
									// 优量汇 广告展示上报
									ReportUtils.adRequestShowClickReport(1, 21, 1, "", "gdt");
								}
							}
						}else if(news != null && "local_AD".equals(news.getType())){
							// 本地广告展示上报
							ReportUtils.adRequestShowClickReport(1, 21, 1, "", "local_AD");
						}else{
							// 信息源广告展示上报
							ReportUtils.adRequestShowClickReport(1, 21, 1, "", "xinwenyuan");
						}
						// Both ad events are logged for every ad item, whichever report branch
						// ran.
						EventTracker.onEvent(getActivity(), "hotnews_ad_show_in_screen");
						EventTracker.onEvent(getActivity(), "hotnews_video_ad_show_in_screen");
					}
				}
			}
		}
	}

}
