/*
 * Binds search-history rows in a recycler list that has a single view type. Each row shows a saved
 * query. A tap tracks the click, re-runs the query as a web search through the ParentMenuHost, and
 * reports the word. A long press hands the entry to the SearchHistoryCallback for deletion. Either
 * collaborator may be null: the matching action is then skipped, but the tap's tracking and report
 * still happen.
 */
package com.seldeno.next.adapter;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

import com.seldeno.next.R;
import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.SearchHistoryBean;
import com.seldeno.next.callback.ParentMenuHost;
import com.seldeno.next.callback.SearchHistoryCallback;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemRecycleViewAdapter;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.MultiItemTypeSupport;
import com.seldeno.next.util.EventTracker;
import com.seldeno.next.util.ReportUtils;

/**
 * 搜索历史：点击用当前引擎搜索该词，长按删除该条
 */
public class HistoryRecyclerAdapter extends MultiItemRecycleViewAdapter<BaseSearchBean> {
    private final SearchHistoryCallback historyCallback;
    private final ParentMenuHost searchHandler;

    public HistoryRecyclerAdapter(Context context, SearchHistoryCallback historyCallback, ParentMenuHost searchHandler) {
        // There is one view type, 0, and every row uses item_search_history.
        super(context, new MultiItemTypeSupport<BaseSearchBean>() {
            @Override
            public int getLayoutId(int itemType) {
                return R.layout.item_search_history;
            }

            @Override
            public int getItemViewType(int position, BaseSearchBean item) {
                return 0;
            }
        });
        this.historyCallback = historyCallback;
        this.searchHandler = searchHandler;
    }

    @Override
    public void convert(ViewHolderHelper helper, BaseSearchBean item) {
        // Every item must be a SearchHistoryBean; any other BaseSearchBean subtype fails this
        // cast.
        final SearchHistoryBean history = (SearchHistoryBean) item;
        helper.setText(R.id.search_history_item_tv, history.getSearchHistory());
        helper.setOnClickListener(R.id.search_history_item_tv, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                EventTracker.onEvent(mContext, "hotnews_search__history_record_click");
                if (searchHandler != null) {
                    Bundle bundle = new Bundle();
                    // Uses the same bundle shape, FromSearch set to true, that ManualSearchAdapter
                    // uses for hot words.
                    bundle.putBoolean("FromSearch", true);
                    searchHandler.searchKeyWordWithWeb(history.getSearchHistory(), bundle, true);
                }
                // Reported with 0 as the second argument, whether or not a handler actually ran
                // the search.
                ReportUtils.searchWordReport(history.getSearchHistory(), 0);
            }
        });
        helper.setOnLongClickListener(R.id.search_history_item_tv, new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if (historyCallback != null) {
                    historyCallback.onItemDelete(history);
                }
                // Returning true consumes the long press, so the row's click listener does not
                // also fire.
                return true;
            }
        });
    }
}
