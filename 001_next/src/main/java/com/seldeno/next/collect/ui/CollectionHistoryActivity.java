/*
 * Shows either collected news or read history in one list, chosen by an intent extra, and loads
 * every row from NewsHistoryManager. initView builds the list and registers a bus listener before
 * the first load, so a detail page that signals later triggers a fresh full query. Tapping a row
 * opens the detail page with the row itself attached as a Serializable extra.
 */
package com.seldeno.next.collect.ui;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.common.base.BaseActivity;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.TimeUtil;
import com.seldeno.next.common.commonwidget.NormalTitleBar;
import com.seldeno.next.database.NewsHistoryManager;
import com.seldeno.next.irecyclerview.universaladapter.ViewHolderHelper;
import com.seldeno.next.irecyclerview.universaladapter.recyclerview.CommonRecycleViewAdapter;
import com.seldeno.next.search.web.ui.WebSearchActivity;

import java.util.ArrayList;

import io.reactivex.Flowable;
import io.reactivex.functions.Consumer;

/**
 * 我的收藏(31025)或阅读历史(31026)，最近的在前；详情页返回时按事件刷新
 */
public class CollectionHistoryActivity extends BaseActivity {
    private boolean collectType;
    private TextView emptyView;
    private CommonRecycleViewAdapter<NewsMixedBean> adapter;

    @Override
    public int getLayoutId() {
        return R.layout.activity_collect_history;
    }

    @Override
    public void initPresenter() {
    }

    @Override
    public void initView() {
        // A missing extra defaults to collections; any value other than 31025, including 31026,
        // means history.
        collectType = getIntent().getIntExtra("mine_to_collect_history_type", 31025) == 31025;
        NormalTitleBar titleBar = (NormalTitleBar) findViewById(R.id.ntb_collect_history);
        titleBar.backClickFinish(this);
        titleBar.setTitleText(getString(collectType ? R.string.my_collection : R.string.read_history));
        emptyView = (TextView) findViewById(R.id.tv_collect_history_empty);
        emptyView.setText(collectType ? R.string.collection_empty : R.string.history_empty);
        RecyclerView recyclerView = (RecyclerView) findViewById(R.id.rv_collect_history);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new CommonRecycleViewAdapter<NewsMixedBean>(this, R.layout.item_collect_history) {
            @Override
            public void convert(ViewHolderHelper helper, final NewsMixedBean bean) {
                // The chosen time must be millis as digits, since Long.parseLong throws
                // NumberFormatException on anything else.
                String time = collectType ? bean.getCollectTime() : bean.getReadTime();
                helper.setText(R.id.tv_collect_history_title, bean.getTitle());
                // Example: source "X" gives "X  " followed by the formatted time. A null source
                // drops the name and both spaces, and a null time drops the date.
                helper.setText(R.id.tv_collect_history_info, (bean.getSource() == null ? "" : bean.getSource() + "  ")
                        + (time == null ? "" : TimeUtil.getStringByFormat(Long.parseLong(time), "yyyy-MM-dd HH:mm")));
                helper.getConvertView().setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        openDetail(bean);
                    }
                });
            }
        };
        recyclerView.setAdapter(adapter);
        // Each event reruns the full query instead of updating just the changed row.
        mRxManager.on(collectType ? "rxmanager_refresh_collect_news" : "rxmanager_refresh_history_news", new Consumer<Object>() {
            @Override
            public void accept(Object o) {
                loadData();
            }
        });
        loadData();
    }

    private void loadData() {
        NewsHistoryManager manager = NewsHistoryManager.getSingleton();
        // Offset 0 and a count of Integer.MAX_VALUE fetch every stored row; there is no paging.
        Flowable<ArrayList<NewsMixedBean>> data = collectType ? manager.queryCollectNewsDataList(0, Integer.MAX_VALUE)
                : manager.queryHistoryNewsDataList(0, Integer.MAX_VALUE);
        // Each reload adds a new subscription, so if loads overlap, the list from the last one to
        // deliver is shown.
        mRxManager.add(data.compose(RxSchedulers.<ArrayList<NewsMixedBean>>io_main())
                .subscribeWith(new RxSubscriber<ArrayList<NewsMixedBean>>(mContext, false) {
                    @Override
                    protected void _onNext(ArrayList<NewsMixedBean> list) {
                        // replaceAll swaps the whole list, so rows deleted from the database
                        // vanish on the next load.
                        adapter.replaceAll(list);
                        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
                    }

                    @Override
                    protected void _onError(String message) {
                        // On failure the previous list stays on screen and only a toast shows.
                        showShortToast(message);
                    }
                }));
    }

    /** 与新闻列表打开详情时的参数相同，另加 collect_history_to_detail */
    private void openDetail(NewsMixedBean bean) {
        Intent intent = new Intent(this, WebSearchActivity.class);
        intent.putExtra("webUrl", bean.getDetailUrl());
        if (bean.isHasVideo()) {
            intent.putExtra("isVideo", true);
        }
        if ("_360".equals(bean.getType())) {
            intent.putExtra("from360", true);
        }
        intent.putExtra("FromHotWords", true);
        intent.putExtra("to_detail_description", bean.getDescription());
        intent.putExtra("to_detail_icon_url", bean.getImageUrl());
        // The bean goes in as a Serializable, so its transient platform ad is absent from the copy
        // the detail page receives.
        intent.putExtra("to_detail_news_bean", bean);
        intent.putExtra("collect_history_to_detail", true);
        startActivity(intent);
    }
}
