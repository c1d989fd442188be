/*
 * Runs a search bar over two child pages, a default page that also keeps the search history and a
 * detail page that gets the live input, and shows one or the other based on the text and the
 * current SearchMode. Edits go through a TextWatcher into searchWithInput, which passes the text
 * to the detail page at most once per 500 ms and leaves faster typing to one pending timer. A
 * submitted word opens NewsTopicsActivity, or WebSearchActivity with a URL built from
 * EngineDataStore, and is saved to history. Widget items from the arguments or from bus events are
 * sent by type through handleWidgetInfo. initView must run before any search, since it creates the
 * store, the child pages and the views.
 */
package com.seldeno.next.search.searcher.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.bean.EngineListBean;
import com.seldeno.next.bean.WidgetDataBean;
import com.seldeno.next.state.SearchMode;
import com.seldeno.next.callback.FragmentEventListener;
import com.seldeno.next.callback.ParentMenuHost;
import com.seldeno.next.callback.SearchActionListener;
import com.seldeno.next.callback.SearchInputHandler;
import com.seldeno.next.common.base.BaseFragment;
import com.seldeno.next.common.commonutils.SoftInputKeyboardUtils;
import com.seldeno.next.news.NewsParentFragment;
import com.seldeno.next.search.other.ui.AppDetailActivity;
import com.seldeno.next.search.searcher.server.engine.data.EngineDataStore;
import com.seldeno.next.search.searcher.server.engine.contract.EngineContract;
import com.seldeno.next.search.searcher.server.engine.model.EngineModelImpl;
import com.seldeno.next.search.searcher.server.engine.presenter.EnginePresenterImpl;
import com.seldeno.next.search.searcher.server.newstopics.ui.NewsTopicsActivity;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.util.ReportUtils;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Acts as the engine view for the presenter and as the search, fragment-event and menu-host
 * callback. Calls arriving on those interfaces land in the public methods below.
 */
public class SearchFragment extends BaseFragment<EnginePresenterImpl, EngineModelImpl> implements SearchActionListener, FragmentEventListener, ParentMenuHost, EngineContract.View {

    private EditText searchEditText;
    private ImageView clearButton;
    private TextView searchButton;

    /**
     * Both pages are set in restoreOrCreateFragments, and showPage uses them without a null check,
     * so no page switch may happen before initView.
     */
    private SearchDefaultFragment defaultFragment;
    private SearchDetailFragment detailFragment;

    /**
     * Starts as IN_SEARCH, so text typed before any focus change still reaches the detail page.
     * searchWithInput ignores edits in every other mode.
     */
    private SearchMode searchMode = SearchMode.IN_SEARCH;
    /**
     * Static, so it points at the default page of the most recent instance. It is cleared in
     * onDestroyView and can be read through getHistoryHelper.
     */
    private static FragmentEventListener historyHelper = null;
    /**
     * These are constant variables, so showPage can use them as case labels.
     */
    private final int defaultPageIndex = 0;
    private final int detailPageIndex = 1;
    /**
     * Written to the saved state in onSaveInstanceState.
     */
    private int currentPage = defaultPageIndex;

    /**
     * Time in milliseconds of the last text passed to the detail page. lastInputWord is that text.
     */
    private long lastInputTime = 0;
    private String lastInputWord = null;
    /**
     * Non-null only while a delayed search is pending, so at most one timer exists at a time.
     */
    private Disposable inputTimer = null;

    /**
     * Created in initData. searchKeyWordWithWeb and saveEngineData both use it.
     */
    private EngineDataStore engineDataStore = null;

    /**
     * Set to the detail page, which receives each throttled query.
     */
    private SearchInputHandler searchInputListener;

    /**
     * The state this fragment was recreated from, null for a new one; initView hands it on.
     */
    private Bundle savedState = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept because the restore happens later in initView, which is passed only the view.
        savedState = savedInstanceState;
    }

    @Override
    protected int getLayoutResource() {
        return R.layout.activity_search_bar;
    }

    @Override
    public void initPresenter() {
        // Subscribes to the bus events first, then binds this view and the model to the presenter.
        registerRxEvent();
        mPresenter.setVM(this, mModel);
    }

    public void initData() {
        engineDataStore = new EngineDataStore();
        // The store is created before the request because saveEngineData writes into it.
        mPresenter.getLatestEngineData();
    }

    // delivers the latest input to the detail page once typing pauses, on the main thread
    private Disposable scheduleSearch() {
        // Fires once, 500 ms after scheduling. Example: "c" is sent at 0 ms, "ca" at 200 ms
        // schedules this timer, and "cat" at 300 ms finds it pending. At 700 ms "cat" differs from
        // "c", so it is sent and lastInputTime becomes 700.
        return Observable.timer(500, TimeUnit.MILLISECONDS)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Long>() {
                    @Override
                    public void accept(Long aLong) throws Exception {
                        // Text that equals the last sent word is not sent again.
                        if (searchEditText != null
                                && !searchEditText.getText().toString().equals(lastInputWord)) {
                            lastInputWord = searchEditText.getText().toString();
                            lastInputTime = System.currentTimeMillis();
                            if (searchInputListener != null) {
                                searchInputListener.onSearchWithInput(lastInputWord);
                            }
                        }
                        // Clearing the field lets the next fast keystroke schedule a fresh timer.
                        inputTimer.dispose();
                        inputTimer = null;
                    }
                });
    }

    public void registerRxEvent() {
        // A false value logs the exit, drops focus and closes the keyboard. Dropping focus also
        // switches to OUT_SEARCH through the focus listener.
        mRxManager.on("SLIDE_MENU_HIDDEN", new Consumer<Boolean>() {
            @Override
            public void accept(Boolean state) throws Exception {
                if (!state) {
                    EventTracker.onEvent(getActivity(), "hotnews_search_total_out");
                    searchEditText.clearFocus();
                    SoftInputKeyboardUtils.closeSoftInputKeyboard(searchEditText, getContext());
                } else {
                    EventTracker.onEvent(getActivity(), "hotnews_search_total_enter");
                }
            }
        });

        mRxManager.on("HANDLER_CUSTOM_INFO", new Consumer<WidgetDataBean>() {
            @Override
            public void accept(WidgetDataBean bean) throws Exception {
                // Null beans are skipped here before dispatch.
                if (bean != null) {
                    handleWidgetInfo(bean);
                }
            }
        });

        // HomeActivity posts this when the widget brings it back (widgetFlag 4386): the menu slides
        // in, as for the widgetFlag argument below, and the widget's item is handled.
        mRxManager.on("widgetFlag", new Consumer<WidgetDataBean>() {
            @Override
            public void accept(WidgetDataBean bean) throws Exception {
                EventTracker.onEvent(getActivity(), "hotnews_search_desktop_widget_box_click");
                // The menu controller may be absent, so each use is guarded.
                if (NewsParentFragment.getMenuController() != null) {
                    NewsParentFragment.getMenuController().openMenu(false);
                }
                handleWidgetInfo(bean);
            }
        });
    }

    @Override
    protected void initView(View view) {
        searchEditText = (EditText) rootView.findViewById(R.id.search_using_edittext);
        clearButton = (ImageView) rootView.findViewById(R.id.search_clear);
        searchButton = (TextView) rootView.findViewById(R.id.search_btn);

        // Must come before the fragments and listeners, so the engine store exists when the first
        // search runs.
        initData();
        // A recreated fragment takes the child fragments the manager restored; a new one builds
        // them. Either way it starts on the default page.
        restoreOrCreateFragments(savedState, defaultPageIndex);
        setListener();

        // extra events
        if (getArguments() != null) {
            // A widget item passed as an argument is handled at once, after the pages exist.
            WidgetDataBean searchBeanFromWidget = (WidgetDataBean) getArguments().getSerializable("searchBeanFromWidgetAndHomeActive");
            if (searchBeanFromWidget != null) {
                handleWidgetInfo(searchBeanFromWidget);
            }
            boolean widgetReport = getArguments().getBoolean("widgetFlag", false);
            if (widgetReport) {
                EventTracker.onEvent(getActivity(), "hotnews_search_desktop_widget_box_click");
                //用户点击widget跳转主页打开侧边菜单
                rootView.post(new Runnable() {
                    @Override
                    public void run() {
                        if (NewsParentFragment.getMenuController() != null) {
                            NewsParentFragment.getMenuController().openMenu(false);
                        }
                    }
                });
            }
        }

        // Also posted, so the news load is announced only after setup has finished.
        rootView.post(new Runnable() {
            @Override
            public void run() {
                //通知开始加载新闻
                mRxManager.post("ENABLE_LOAD_NEWS", true);
            }
        });
    }

    /**
     * The tags used in the lookup must match the ones given to add. Both pages share one
     * container, and hide or show decides which one is visible.
     */
    private void restoreOrCreateFragments(Bundle savedInstanceState, final int dstPage) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        if (savedInstanceState != null) {
            defaultFragment = (SearchDefaultFragment) getChildFragmentManager().findFragmentByTag("defaultFragment");
            detailFragment = (SearchDetailFragment) getChildFragmentManager().findFragmentByTag("detailFragment");
            currentPage = savedInstanceState.getInt("SEARCH_BAR_PAGE");
        } else {
            defaultFragment = new SearchDefaultFragment();
            detailFragment = new SearchDetailFragment();

            transaction.add(R.id.search_page_container, defaultFragment, "defaultFragment");
            transaction.add(R.id.search_page_container, detailFragment, "detailFragment");
        }
        // Assigned in both branches, so a restored fragment also points its input and history
        // targets at the live pages.
        searchInputListener = detailFragment;
        historyHelper = defaultFragment;
        // When restoring, this commits an empty transaction. showPage then opens its own.
        transaction.commit();
        currentPage = dstPage;
        showPage(currentPage);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing focus fires the focus listener, which sets OUT_SEARCH and hides the keyboard.
        searchEditText.clearFocus();
        SoftInputKeyboardUtils.closeSoftInputKeyboard(searchEditText, getContext());
    }

    public void setListener() {
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is handled. Empty text leaves search mode and consumes
                // the action. Other text opens a news search and returns false, so the default
                // editor handling still runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (v.getText().length() == 0) {
                        setSearchMode(SearchMode.OUT_SEARCH); // empty input, close search mode
                        return true;
                    }
                    EventTracker.onEvent(getActivity(), "hotnews_search_btn_click");
                    String inputWord = v.getText().toString();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("FromSearch", true);
                    searchNews(inputWord, bundle);
                }
                return false;
            }
        });

        searchEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Focus alone decides between IN_SEARCH and OUT_SEARCH.
                if (hasFocus) {
                    setSearchMode(SearchMode.IN_SEARCH);
                } else {
                    setSearchMode(SearchMode.OUT_SEARCH);
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.toString().contains("习近平")) {
                    searchEditText.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Each edit, including ones made by setText, goes through the throttle in
                // searchWithInput.
                SearchFragment.this.searchWithInput(editable);
            }
        });

        clearButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The emptied text goes back through the watcher, which hides this button and
                // shows the default page.
                searchEditText.setText("");
            }
        });

        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With text the button searches news. With empty text it shows the cancel label,
                // so a tap closes the menu.
                if (searchEditText.getText().length() != 0) {
                    EventTracker.onEvent(getActivity(), "hotnews_search_btn_click");
                    String inputWord = searchEditText.getText().toString();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("FromSearch", true);
                    searchNews(inputWord, bundle);
                } else {
                    if (NewsParentFragment.getMenuController() != null) {
                        NewsParentFragment.getMenuController().closeMenu(true);
                    }
                }
            }
        });
    }

    // save history words for display in SearchDefaultFragment
    @Override
    public void saveHistory(String word) {
        // Empty words, and calls made before a default page exists, are dropped.
        if (historyHelper != null && !TextUtils.isEmpty(word)) {
            historyHelper.saveHistory(word);
        }
    }

    @Override
    public void saveEngineData(List<EngineListBean.EngineBean> data) {
        engineDataStore.updateEngineData(data);
    }

    @Override
    public void showWordInSearchBar(String word) {
        // setText goes through the watcher, so in IN_SEARCH the word also reaches the detail page.
        // The cursor is then put at the end, for example 3 for "cat".
        searchEditText.setText(word);
        searchEditText.setSelection(word.length());
    }

    @Override
    public void searchUrlWithWeb(String url, Bundle extra) {
        // A null extra is replaced, so callers may pass null. ENTER_SEARCH_CLEAR then empties the
        // bar and shows the default page.
        if (extra == null) {
            extra = new Bundle();
        }
        extra.putString("webUrl", url);
        startActivity(WebSearchActivity.class, extra);
        setSearchMode(SearchMode.ENTER_SEARCH_CLEAR);
    }

    // 0 searches news, anything else searches the web
    @Override
    public void searchByEntrance(int event) {
        // Reads the bar's current text, so this works only while the bar holds the word.
        String inputWord = searchEditText.getText().toString();
        Bundle bundle = new Bundle();
        bundle.putBoolean("FromSearch", true);
        if (event == 0) {
            EventTracker.onEvent(getActivity(), "hotnews_search_news_click");
            searchNews(inputWord, bundle);
        } else {
            EventTracker.onEvent(getActivity(), "hotnews_search_web_click");
            searchKeyWordWithWeb(inputWord, bundle, true);
            // Only the web branch sends this report.
            ReportUtils.searchWordReport(inputWord, 0);
        }
    }

    @Override // 将搜索关键词封装为URL
    public void searchKeyWordWithWeb(String searchWord, Bundle extra, boolean showInSearchBar) {
        // History is saved only when the word belongs in the bar. The widget fallback passes
        // false.
        if (showInSearchBar) {
            saveHistory(searchWord);
        }
        // The word, URL-encoded, is appended to the engine address. That address must already end
        // where the query belongs, for example an address ending in "?q=" plus "cat".
        String webAddress = engineDataStore.getEngineAddress() + Uri.encode(searchWord);
        if (extra == null) {
            extra = new Bundle();
        }
        extra.putString("webUrl", webAddress);
        extra.putString("searchWord", searchWord);
        startActivity(WebSearchActivity.class, extra);
        setSearchMode(SearchMode.ENTER_SEARCH);
    }

    @Override
    public void searchNews(String inputWord, Bundle bundle) {
        // Always tries to save the word. Empty words are filtered in saveHistory.
        saveHistory(inputWord);
        Intent intent = new Intent();
        intent.setClass(getActivity(), NewsTopicsActivity.class);
        if (bundle == null) {
            bundle = new Bundle();
        }
        bundle.putString("NewsTopicsKey", inputWord);
        intent.putExtras(bundle);
        getActivity().startActivity(intent);
    }

    // searches at most every 500 ms; faster input is handled by a pending timer
    public void searchWithInput(Editable editable) {
        // Empty text shows the default page. Otherwise the text is sent at once if at least 500 ms
        // have passed since the last send, or else left to a pending timer. Example: sends at 1000
        // ms and 1600 ms go straight through, while a keystroke at 1200 ms starts the timer.
        boolean newSearchStarted = false;
        if (searchMode == SearchMode.IN_SEARCH) {
            if (editable.length() == 0) {
                clearButton.setVisibility(View.INVISIBLE);
                searchButton.setText(R.string.search_cancel);
                showPage(defaultPageIndex);
            } else {
                clearButton.setVisibility(View.VISIBLE);
                searchButton.setVisibility(View.VISIBLE);
                searchButton.setText(R.string.search);

                long currentTime = System.currentTimeMillis();
                if (currentTime - lastInputTime >= 500) {
                    lastInputTime = currentTime;
                    lastInputWord = editable.toString();
                    if (searchInputListener != null) {
                        searchInputListener.onSearchWithInput(lastInputWord);
                        newSearchStarted = true;
                    }
                } else {
                    if (inputTimer == null) {
                        inputTimer = scheduleSearch();
                    }
                }
                showPage(detailPageIndex);
            }

            // When the text is emptied or has just been sent, a pending timer would only resend or
            // send stale text, so it is dropped.
            if ((editable.length() == 0 || newSearchStarted) && inputTimer != null) {
                inputTimer.dispose();
                inputTimer = null;
            }
        }
    }

    /**
     * Hides one page and shows the other. commitAllowingStateLoss lets this run even after the
     * state was saved, such as from the focus change in onPause. Any other index falls through to
     * the default page.
     */
    private void showPage(final int targetPage) {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        switch (targetPage) {
            case detailPageIndex:
                currentPage = detailPageIndex;
                transaction.hide(defaultFragment);
                transaction.show(detailFragment);
                transaction.commitAllowingStateLoss();
                break;
            case defaultPageIndex:
            default:
                currentPage = defaultPageIndex;
                transaction.hide(detailFragment);
                transaction.show(defaultFragment);
                transaction.commitAllowingStateLoss();
                break;
        }
    }

    /**
     * The page is chosen first: empty text or ENTER_SEARCH_CLEAR gives the default page, anything
     * else the detail page. The switch below uses the views without a null check, so it needs
     * initView to have run.
     */
    public void setSearchMode(SearchMode mode) {
        searchMode = mode;

        if (searchEditText != null) {
            if (searchEditText.getEditableText().length() == 0 || mode == SearchMode.ENTER_SEARCH_CLEAR) {
                showPage(defaultPageIndex);
            } else {
                showPage(detailPageIndex);
            }
        }

        switch (mode) {
            case IN_SEARCH:
                searchButton.setVisibility(View.VISIBLE);
                // Empty text shows the cancel label and hides the clear icon. Otherwise the label
                // reads search and the icon is shown.
                if (searchEditText.getEditableText().length() == 0) {
                    searchButton.setText(R.string.search_cancel);
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.VISIBLE);
                    searchButton.setText(R.string.search);
                }
                break;
            case OUT_SEARCH:
                searchEditText.clearFocus();
                SoftInputKeyboardUtils.hideSoftInputKeyboard(getActivity());
                // Leaving with empty text hides the button. Leaving with text keeps the search
                // button but hides the clear icon.
                if (searchEditText.getEditableText().length() == 0) {
                    searchButton.setVisibility(View.GONE);
                    clearButton.setVisibility(View.INVISIBLE);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    searchButton.setVisibility(View.VISIBLE);
                    searchButton.setText(R.string.search);
                }
                break;
            case ENTER_SEARCH:
                SoftInputKeyboardUtils.hideSoftInputKeyboard(getActivity());
                break;
            case ENTER_SEARCH_CLEAR:
                SoftInputKeyboardUtils.hideSoftInputKeyboard(getActivity());
                // Runs after the mode is no longer IN_SEARCH, so the watcher ignores this clear
                // and no search is sent.
                searchEditText.setText("");
                break;
            default:
        }
    }

    @Override
    public void handleWidgetInfo(WidgetDataBean widgetInfo) {
        // Types 0 and 2 search news for the title. Types 3 and 6 open the URL: 6 always sets
        // flagNoAd, and 3 sets it only when isShowAd is false. Type 4 opens app details. Any other
        // type runs a web search for the title without saving history.
        switch (widgetInfo.getType()) {
            case 0:
            case 2:
                Bundle extras = new Bundle();
                extras.putBoolean("FromHotWords", true);
                searchNews(widgetInfo.getTitle(), extras);
                break;
            case 6:
            case 3:
                if (!TextUtils.isEmpty(widgetInfo.getUrl())) {
                    Bundle urlBundle = new Bundle();
                    if (widgetInfo.getType() == 6) {
                        urlBundle.putBoolean("flagNoAd", true);
                    } else {
                        if (!widgetInfo.isShowAd()) {
                            urlBundle.putBoolean("flagNoAd", true);
                        }
                    }
                    urlBundle.putBoolean("FromHotWords", true);
                    searchUrlWithWeb(widgetInfo.getUrl(), urlBundle);
                }
                break;
            case 4: // url holds ";"-separated app details
                if (!TextUtils.isEmpty(widgetInfo.getUrl())) {
                    // At least four parts are needed, and part 0 is not used. For
                    // "x;com.app;src;code", packageName is com.app, source is src and classCode is
                    // code.
                    String[] urlArray = widgetInfo.getUrl().split(";");
                    if (urlArray != null && urlArray.length >= 4) {
                        Intent intentDest = new Intent(getActivity(), AppDetailActivity.class);
                        intentDest.putExtra("packageName", urlArray[1]);
                        intentDest.putExtra("source", urlArray[2]);
                        intentDest.putExtra("classCode", urlArray[3]);
                        getActivity().startActivity(intentDest);
                    }
                }
                break;
            default:
                Bundle orderBundle = new Bundle();
                orderBundle.putBoolean("FromHotWords", true);
                searchKeyWordWithWeb(widgetInfo.getTitle(), orderBundle, false);
                break;
        }
    }

    // keep current page for fragment recreate
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Read back in restoreOrCreateFragments under the same key.
        outState.putInt("SEARCH_BAR_PAGE", currentPage);
    }

    /**
     * Returns null once the view is destroyed, or before any instance has set up its pages.
     */
    public static FragmentEventListener getHistoryHelper() {
        return historyHelper;
    }

    @Override
    public void onDestroyView() {
        historyHelper = null; // drop static reference to avoid leaking the fragment
        super.onDestroyView();
    }

}
