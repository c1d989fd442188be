/*
 * Search screen built around an edit box and one recycler list: the list shows stored history
 * while the box is empty, and merged matches while text is typed, and finished queries open
 * WebSearchActivity. Two presenters feed the list. The client presenter handles history and local
 * apps, and the server presenter handles hot words and online apps; their results return through
 * the show* callbacks, which merge into the shared adapter. The searchMode field gates behaviour:
 * typing only clears and re-queries in IN_SEARCH, and setSearchMode drives the clear icon,
 * search/cancel button, keyboard and clear-history strip. initView needs both presenters, so
 * initPresenter must have run first.
 */
package com.seldeno.next.app.home.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.callback.ItemDeleListener;
import com.seldeno.next.app.home.callback.ItemDeleteListener;
import com.seldeno.next.app.home.adapter.SearchRecyclerAdapter;
import com.seldeno.next.app.home.broadcast.SearchWidgetProvider;
import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.SearchHistoryBean;
import com.seldeno.next.bean.SearchMatchedBean;
import com.seldeno.next.app.home.search.client.contract.ClientSearchContract;
import com.seldeno.next.app.home.search.client.model.ClientSearchModelImpl;
import com.seldeno.next.app.home.search.client.presenter.ClientSearchPresenterImpl;
import com.seldeno.next.app.home.search.server.contract.ServerSearchContract;
import com.seldeno.next.app.home.search.server.model.ServerSearchModelImpl;
import com.seldeno.next.app.home.search.server.presenter.ServerSearchPresenterImpl;
import com.seldeno.next.app.home.search.web.engine.SearchEngines;
import com.seldeno.next.app.home.search.web.ui.WebSearchActivity;
import com.seldeno.next.app.home.util.ReportUtils;
import com.seldeno.next.app.home.util.AnalyticsUtils;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.SoftInputKeyboardUtils;
import com.seldeno.next.common.commonwidget.CommonTipDialog;
import com.seldeno.next.irecyclerview.IRecyclerView;
import com.seldeno.next.irecyclerview.animation.ScaleInAnimation;
import com.seldeno.next.rxdownload.function.Utils;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SearchBarActivity extends BaseActivity<ClientSearchPresenterImpl, ClientSearchModelImpl>
        implements ItemDeleteListener, ItemDeleListener, ClientSearchContract.View, ServerSearchContract.View {
    @Bind(R.id.search_edittext) EditText mSearchEdit;
    @Bind(R.id.search_clear) ImageView mClearImg;
    @Bind(R.id.search_btn) TextView mSearchBtn;
    @Bind(R.id.search_recycler) IRecyclerView mSearchRecycler;
    @Bind(R.id.ly_clear_history) LinearLayout mClearHisLayout;

    /**
     * Backing list handed to the adapter when it is created; it is dropped in onDestroy.
     */
    private List<BaseSearchBean> searchResults;
    private SearchRecyclerAdapter searchAdapter;
    /**
     * Held apart from mPresenter, so onDestroy here shuts it down itself.
     */
    private ServerSearchContract.Presenter serverPresenter;

    /**
     * Starts in IN_SEARCH, so text set before any focus event still clears the list and triggers
     * matching.
     */
    private SearchMode searchMode = SearchMode.IN_SEARCH;


    @Override
    protected void onDestroy() {
        // Subscriptions are disposed before the adapter is cleared and nulled, because
        // disposeMatchedBeans reads the adapter's items and does nothing once it is null.
        disposeMatchedBeans();
        if (serverPresenter != null) {
            serverPresenter.onDestroy();
            serverPresenter = null;
        }
        searchResults = null;
        searchAdapter.clear();
        searchAdapter = null;

        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // After the default back handling, ENTER_SEARCH_CLEAR empties the box and the list. The
        // selection then goes to the new length, which is 0.
        super.onBackPressed();
        setSearchMode(SearchMode.ENTER_SEARCH_CLEAR);
        mSearchEdit.setSelection(mSearchEdit.length());
    }

    /**
     * 加载页面布局文件
     */
    public int getLayoutId() {
        // Setting transparent bars is a side effect of the layout lookup.
        setTransparentStateBars();
        return R.layout.activity_search_bar;
    }

    /**
     * 初始化Presenter
     */
    public void initPresenter() {
        mPresenter = new ClientSearchPresenterImpl();
        // Each presenter gets this activity as its view and a fresh model. The server presenter
        // also needs the context.
        mPresenter.setVM(this, new ClientSearchModelImpl());
        serverPresenter = new ServerSearchPresenterImpl();
        serverPresenter.setVM(this, new ServerSearchModelImpl());
        serverPresenter.mContext = mContext;
    }

    /**
     * 初始化View
     */
    public void initView() {
        this.initData();
        this.setListener();
        Intent intent = getIntent();
        String searchWord = intent.getStringExtra("searchWord");
        // Without a flag extra the value is 0, and only a flag equal to
        // SearchWidgetProvider.fromWidget logs the widget event.
        int flag = intent.getIntExtra("flag", 0);
        if (flag == SearchWidgetProvider.fromWidget) {
            AnalyticsUtils.onEvent(mContext, "um_search_desktop_widget_box_click");
        }
        if (!TextUtils.isEmpty(searchWord)) {
            // setText fires the TextWatcher while the mode is still IN_SEARCH, so a prefilled word
            // immediately clears the list and starts matching.
            mSearchEdit.setText(searchWord);
            mSearchEdit.setSelection(searchWord.length());
        }
        // If focus is gained, the focus listener switches to IN_SEARCH, which loads history when
        // the box is empty.
        mSearchEdit.requestFocus();
    }

    /**
     * 初始化数据
     */
    public void initData() {
        //更新离线热搜词
        serverPresenter.updateSearchHotOfflineData();
        //预加载本地app列表
        mPresenter.prepareLocalAppData();

        // The load-more footer is hidden because this list never pages.
        mSearchRecycler.getLoadMoreFooterView().setVisibility(View.GONE);
        mSearchRecycler.setLayoutManager(new LinearLayoutManager(mContext));
        searchResults = new ArrayList<>();
        searchResults.clear();
        // The adapter holds searchResults directly, so later replaceAll and clear calls act on the
        // list the recycler shows.
        searchAdapter = new SearchRecyclerAdapter(this, searchResults, this, this);
        searchAdapter.setOnItemDeleListener(this);

        searchAdapter.openLoadAnimation(new ScaleInAnimation());
        mSearchRecycler.setAdapter(searchAdapter);
        //监听app新增和移除
        monitorForLocalAppChange();
    }


    /**
     * 设置监听事件
     */
    public void setListener() {
        mSearchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean consumed = false;
                // Only the IME search action is consumed; other actions return false and keep
                // their default handling. An empty box leaves search mode, and a non-empty one
                // opens the web search and reports the word.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (v.getText().length() == 0) {
                        setSearchMode(SearchMode.OUT_SEARCH);
                    } else {
                        String searchWord = v.getText().toString();
                        searchInputKeyWithWeb(searchWord, true);
                        setSearchMode(SearchMode.ENTER_SEARCH);
                        ReportUtils.searchWordReport(searchWord);
                    }
                    consumed = true;
                }
                return consumed;
            }
        });
        mSearchEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Gaining focus enters IN_SEARCH and losing it enters OUT_SEARCH, so the button,
                // icon and list always follow focus.
                if (hasFocus) {
                    setSearchMode(SearchMode.IN_SEARCH);
                } else {
                    setSearchMode(SearchMode.OUT_SEARCH);
                }
            }
        });
        mSearchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //输入内容变化时，清除上次的所有数据
                if (searchMode == SearchMode.IN_SEARCH) {
                    LogUtils.loge("onTextChanged 清除上次的所有数据");
                    disposeMatchedBeans();
                    searchAdapter.clear();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                searchWithInput(s);
            }
        });
        mClearImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Emptying the box goes through the TextWatcher, which in IN_SEARCH shows history
                // again.
                mSearchEdit.setText("");
            }
        });

        mSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button doubles as cancel. With an empty box it leaves search mode and
                // finishes the activity instead of searching.
                if (mSearchEdit.getText().length() != 0) {
                    //使用关键词打开搜索页面，并收起键盘
                    String searchWord = mSearchEdit.getText().toString();
                    searchInputKeyWithWeb(searchWord, false);
                    setSearchMode(SearchMode.ENTER_SEARCH);
                    ReportUtils.searchWordReport(searchWord);
                    AnalyticsUtils.onEvent(mContext, "um_search_top_search_button_click");
                } else {
                    setSearchMode(SearchMode.OUT_SEARCH);
                    finish();
                }
            }
        });
        mClearHisLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEvent(mContext, "um_search_clean_history_click");
                // Only the confirm button clears history; cancel just logs its event.
                CommonTipDialog ct = new CommonTipDialog(mContext);
                ct.setContentText(getString(R.string.clear_tips_content));
                ct.show();
                ct.setOnDialogButtonsClickListener(new CommonTipDialog.OnDialogButtonsClickListener() {
                    public void onCancelClick(View cancelView) {
                        AnalyticsUtils.onEvent(mContext, "um_search_clean_history_cancel_click");
                    }

                    public void onConfirmClick(View confirmView) {
                        AnalyticsUtils.onEvent(mContext, "um_search_clean_history_affirm_click");
                        clearSearchHistory();
                    }

                });
            }
        });
        //按下时清除条目的删除状态，不拦截事件
        mSearchRecycler.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // ACTION_DOWN resets any item left in delete state. Returning false lets the
                // recycler still scroll and handle clicks.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    searchAdapter.clearItemDeleStatus();
                }
                return false;
            }
        });
    }

    /**
     * 向页面添加搜索关键词
     */
    @Override
    public void showSearchWord(String searchWord) {
        // setText triggers the watcher, so in IN_SEARCH this also runs matching for the word.
        mSearchEdit.setText(searchWord);
        mSearchEdit.setSelection(searchWord.length());
    }

    /**
     * 展示联网搜索数据。包括：热搜词和联网搜索 APP 应用数据。
     */
    @Override
    public void showMatchedHotAndAppData(List<BaseSearchBean> serverDatas) {
        LogUtils.logi("加载热词和关联网络应用 size = " + serverDatas.size());
        // Empty server results leave the list as it is. Otherwise they are merged with the current
        // items, passed as the first argument, and the merged list replaces the list.
        if (serverDatas != null && serverDatas.size() > 0) {
            searchAdapter.replaceAll(serverPresenter.getSortedSearchList(searchAdapter.getAll(), serverDatas));
        }
    }

    /**
     * 展示 APP 应用数据。包括：本地搜索 APP 应用数据。
     */
    @Override
    public void showMatchedApp(List<BaseSearchBean> appDatas) {
        LogUtils.logi("加载本地匹配应用  showMatchedApp size = " + appDatas.size());

        if (appDatas != null && appDatas.size() > 0) {
            // Local matches are merged with existing items only when the list is non-empty;
            // otherwise they replace it directly. The argument order is the reverse of
            // showMatchedHotAndAppData, with new apps first here.
            if (searchAdapter != null && searchAdapter.getItemCount() > 0) {
                appDatas = serverPresenter.getSortedSearchList(appDatas, searchAdapter.getAll());
            }
            searchAdapter.replaceAll(appDatas);
        }
    }

    /**
     * 展示历史搜索记录
     */
    @Override
    public void showSearchHistory(List<BaseSearchBean> datas) {
        LogUtils.logi("加载历史记录 size = " + datas.size());
        // An empty history leaves the list and the clear strip unchanged. Otherwise the
        // presenter's list is reversed in place before it is shown.
        if (datas.size() > 0) {
            setClearHistoryItemVisibility(View.VISIBLE);
            Collections.reverse(datas);
            searchAdapter.replaceAll(datas);
        }
    }

    @Override
    public void clearSearchHistory() {
        // The UI is emptied first, then the presenter wipes the stored history.
        setClearHistoryItemVisibility(View.GONE);
        searchAdapter.clear();
        mPresenter.clearSearchHistory();
    }

    /**
     * 监听本地应用app的新增和移除
     */
    @Override
    public void monitorForLocalAppChange() {
        //监听app新增
        RxManager.getInstance().on("APP_ADD_EVENT", new Consumer<String>() {
            @Override
            public void accept(String packageName) throws Exception {
                if (mPresenter != null) {
                    mPresenter
                            .refreshLocalApp(packageName, true);
                }
            }
        });

        //监听app移除
        RxManager.getInstance().on("APP_REMOVED_EVENT", new Consumer<String>() {
            @Override
            public void accept(String packageName) throws Exception {
                if (mPresenter != null) {
                    mPresenter
                            .refreshLocalApp(packageName, false);
                }
            }
        });
    }

    /**
     * 跳转到指定URL
     */
    @Override
    public void searchWebUrl(String webUrl, boolean clearHistory) {
        // The URL is opened as is, and ENTER_SEARCH_CLEAR then empties the box and the list behind
        // the new screen.
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", webUrl);
        startActivity(WebSearchActivity.class, bundle);
        setSearchMode(SearchMode.ENTER_SEARCH_CLEAR);
    }

    /**
     * 使用搜索的关键词进行联网搜索，使用默认的搜索引擎
     */
    @Override
    public void searchInputKeyWithWeb(String searchWord, boolean clearHistory) {
        //构造指定搜索引擎的链接字符串, 关键词编码后接在末尾
        String webUrl = SearchEngines.engineUrls[0] + Uri.encode(searchWord);
        mPresenter.saveSearchHistory(searchWord);
        Bundle bundle = new Bundle();
        bundle.putString("webUrl", webUrl);
        bundle.putString("searchWord", searchWord);
        startActivity(WebSearchActivity.class, bundle);
    }

    /**
     * 使用关键词进行联网搜索，并进入搜索状态
     */
    @Override
    public void searchKeyWordWithWeb(String searchWord, boolean clearHistory) {
        // Same as searchInputKeyWithWeb, plus ENTER_SEARCH to hide the keyboard.
        searchInputKeyWithWeb(searchWord, clearHistory);
        setSearchMode(SearchMode.ENTER_SEARCH);
    }

    @Override
    public void searchHotWordWebUrl(String webUrl, String searchWord, boolean clearHistory) {
        // A hot word comes with its own URL, so it is saved to history and that URL is opened
        // without building one from the engine list.
        mPresenter.saveSearchHistory(searchWord);
        searchWebUrl(webUrl, clearHistory);
    }

    @Override
    public void onItemDele(Object obj) {
        // Removes the item from the list and deletes the stored entry by its search text. When the
        // last row is gone, the clear strip is hidden.
        if (obj != null&&obj instanceof BaseSearchBean) {
            AnalyticsUtils.onEvent(mContext, "um_search_long_press_delete_history_click");
            SearchHistoryBean historyBean = (SearchHistoryBean) obj;
            searchAdapter.remove(historyBean);
            mPresenter
                    .clearSpecificHistory(historyBean.getSearchHistory());
            if (searchAdapter.getSize() == 0) {
                setClearHistoryItemVisibility(View.GONE);
            }
        }
    }

    /**
     * 实时显示与搜索内容匹配的例举
     */
    public void searchWithInput(Editable s) {
        // Works only in IN_SEARCH. An empty box hides the clear icon, sets the button to cancel
        // and loads history. Otherwise the strip is hidden and both presenters are queried; their
        // answers arrive in showMatchedApp and showMatchedHotAndAppData.
        if (searchMode == SearchMode.IN_SEARCH) {
            if (s.length() == 0) {
                mClearImg.setVisibility(View.INVISIBLE);
                mSearchBtn.setText(R.string.search_cancel);
                //显示所有的历史记录
                mPresenter.getSearchHistory();
            } else {
                setClearHistoryItemVisibility(View.GONE);
                mClearImg.setVisibility(View.VISIBLE);
                mSearchBtn.setVisibility(View.VISIBLE);
                mSearchBtn.setText(R.string.search);
                mPresenter
                        .getMatchedLocalApp(s.toString());
                serverPresenter.querySearchHotAndAppData(s.toString());
            }
        }
    }

    /**
     * 设置搜索模式状态，然后根据状态显示搜索界面效果
     */
    public void setSearchMode(SearchMode mode) {
        // The mode is stored before any UI change, so watcher callbacks fired inside, such as
        // setText("") under ENTER_SEARCH_CLEAR, see the new mode and skip clearing and querying.
        searchMode = mode;
        switch (mode) {
            //使用 Editext 进行内容搜索的状态
            case IN_SEARCH:
                mSearchBtn.setVisibility(View.VISIBLE);
                setClearHistoryItemVisibility(View.GONE);
                // Entering IN_SEARCH with an empty box loads history; with text, the current list
                // stays and only the controls change.
                boolean showHistory = mSearchEdit.getEditableText().length() == 0;

                if (showHistory) {
                    mSearchBtn.setText(R.string.search_cancel);
                    mClearImg.setVisibility(View.INVISIBLE);
                    mPresenter.getSearchHistory();
                } else {
                    mClearImg.setVisibility(View.VISIBLE);
                    mSearchBtn.setText(R.string.search);
                }
                break;
            //退出输入框编辑的状态
            case OUT_SEARCH:
                // If the box had focus, clearFocus fires the focus listener, which calls this
                // method again with OUT_SEARCH.
                mSearchEdit.clearFocus();
                SoftInputKeyboardUtils.hideSoftInputKeyboard(mContext);
                setClearHistoryItemVisibility(View.GONE);
                boolean hideButton = mSearchEdit.getEditableText().length() == 0;
                // With an empty box, OUT_SEARCH hides the button and empties the list. With text,
                // it keeps the list and shows the search button.
                if (hideButton) {
                    mSearchBtn.setVisibility(View.GONE);
                    mClearImg.setVisibility(View.INVISIBLE);
                    searchAdapter.clear();
                } else {
                    mClearImg.setVisibility(View.INVISIBLE);
                    mSearchBtn.setVisibility(View.VISIBLE);
                    mSearchBtn.setText(R.string.search);
                }
                break;
            //点击搜索按钮搜索
            case ENTER_SEARCH:
                SoftInputKeyboardUtils.hideSoftInputKeyboard(mContext);
                // ENTER_SEARCH keeps the text and the list. Only when the box is empty are item
                // delete states reset.
                if (mSearchEdit.getText().length() == 0) {
                    //清空搜索以后必须清除ui item删除状态
                    searchAdapter.clearItemDeleStatus();
                }
                break;
            //点击返回键搜索
            case ENTER_SEARCH_CLEAR:
                SoftInputKeyboardUtils.hideSoftInputKeyboard(mContext);
                // The mode is already ENTER_SEARCH_CLEAR, so this setText does not re-query, and
                // the list is cleared explicitly on the next line.
                mSearchEdit.setText("");
                searchAdapter.clear();
                break;
        }
    }

    /**
     * 清除历史记录按钮设置显示状态
     */
    public void setClearHistoryItemVisibility(int visibilityState) {
        mClearHisLayout.setVisibility(visibilityState);
    }


    /**
     * 释放匹配应用条目持有的订阅
     */
    private void disposeMatchedBeans() {
        // Only ITEM_NET_APP items are treated as SearchMatchedBean holding a disposable. Nothing
        // runs once the adapter is null, as after onDestroy.
        if (searchAdapter != null) {
            List<BaseSearchBean> datas = searchAdapter.getAll();
            for (BaseSearchBean data : datas) {
                if (data.getBeanType() == BaseSearchBean.ITEM_NET_APP) {
                    SearchMatchedBean mBean = (SearchMatchedBean) data;
                    Utils.dispose(mBean.disposable);
                }
            }
        }
    }

    /**
     * 搜索模式
     */
    public enum SearchMode {
        // Editext进行内容搜索的状态
        IN_SEARCH,
        // 退出输入框编辑的状态
        OUT_SEARCH,
        // 点击搜索按钮搜索
        ENTER_SEARCH,
        // 点击返回键搜索
        ENTER_SEARCH_CLEAR
    }

}
