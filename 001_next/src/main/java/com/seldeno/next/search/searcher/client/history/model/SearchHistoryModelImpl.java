/*
 * Keeps search history in SearchDao and wraps each stored word in a SearchHistoryBean for the
 * list. Every operation is queued on RxJava's single scheduler, and the read runs there only once
 * it is subscribed.
 */
package com.seldeno.next.search.searcher.client.history.model;

import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.SearchHistoryBean;
import com.seldeno.next.database.SearchDao;
import com.seldeno.next.search.searcher.client.history.contract.SearchHistoryContract;

import io.reactivex.Flowable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * 搜索历史存在 history_table，最多 50 条。读写都在 single 线程上依次执行，保存之后再读一定能读到
 */
public class SearchHistoryModelImpl implements SearchHistoryContract.Model {
    /**
     * This cap is passed to SearchDao.saveHistory on every save; how older entries are dropped is
     * left to the DAO.
     */
    private static final int MAX_HISTORY = 50;

    @Override
    public Flowable<List<BaseSearchBean>> getSearchHistory() {
        // Example: saveSearchHistory("a") followed by getSearchHistory() queues two tasks on the
        // same thread with the insert first, so "a" is in the result.
        return Flowable.fromCallable(new Callable<List<BaseSearchBean>>() {
            @Override
            public List<BaseSearchBean> call() throws Exception {
                List<BaseSearchBean> beans = new ArrayList<>();
                // The beans keep whatever order queryHistory returns.
                for (String word : SearchDao.getInstance().queryHistory()) {
                    SearchHistoryBean bean = new SearchHistoryBean();
                    bean.setSearchHistory(word);
                    beans.add(bean);
                }
                return beans;
            }
        }).subscribeOn(Schedulers.single());
    }

    @Override
    public void saveSearchHistory(final String word) {
        // Fire and forget: the returned Disposable is dropped, and a DAO exception never reaches
        // the caller.
        Schedulers.single().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                SearchDao.getInstance().saveHistory(word, MAX_HISTORY);
            }
        });
    }

    @Override
    public void clearSearchHistory() {
        Schedulers.single().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                SearchDao.getInstance().clearHistory();
            }
        });
    }

    @Override
    public void clearSpecificHistory(final String word) {
        Schedulers.single().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                SearchDao.getInstance().deleteHistory(word);
            }
        });
    }
}
