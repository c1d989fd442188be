/*
 * Drives local search: it fills and updates the model's installed-app cache, matches typed text
 * against app names, and loads, saves and clears search history. Each query runs inside an RxJava
 * Observable off the main thread. Matched apps and history are delivered on the main thread and
 * handed to mView, while cache filling and refresh only write to the log. Matching builds a regex
 * from the typed characters and filters the cached app names with it.
 */
package com.seldeno.next.app.home.search.client.presenter;

import android.text.TextUtils;

import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.SearchHistoryBean;
import com.seldeno.next.bean.SearchLocalAppBean;
import com.seldeno.next.app.home.search.client.contract.ClientSearchContract;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.ThreadPool;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

public class ClientSearchPresenterImpl extends ClientSearchContract.Presenter {

    @Override
    public void prepareLocalAppData() {

        // Calls getAllLocalApp only to fill the model's cache before the first search. The emitted
        // string carries the elapsed time for the log.
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                //耗时异步操作
                long startTime = System.currentTimeMillis(); //获取开始时间
                mModel.getAllLocalApp();
                long endTime = System.currentTimeMillis(); //获取结束时间
                e.onNext(" 预取数据总共耗时：" + (endTime - startTime));
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        LogUtils.logi(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.loge(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    @Override
    public void refreshLocalApp(final String packName, final boolean isInstall) {
        Observable.create(new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                e.onNext("========本地有应用变动=======" + packName);
                // Runs on the computation scheduler. An install adds the package to the cache and
                // an uninstall removes it.
                mModel.refreshLocalApp(packName, isInstall);
            }
        })
                .subscribeOn(Schedulers.computation())
                .observeOn(Schedulers.io())
                .subscribe(new Observer<String>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(String s) {
                        LogUtils.logi(s);
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.loge(e.getMessage());
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /*
     *  搜索本地应用
     */
    @Override
    public void getMatchedLocalApp(final String commandText) {
        // The start time is taken before subscribing, so the logged time covers the matching and
        // the hop to the main thread.
        final long startTime = System.currentTimeMillis();
        Observable.create(new ObservableOnSubscribe<List<BaseSearchBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BaseSearchBean>> e) throws Exception {
                // RxJava 2 rejects a null onNext value. When getMatchedList returns null, because
                // the command is empty or no apps are cached, the stream ends in onError and
                // showMatchedApp is not called.
                e.onNext(getMatchedList(commandText));
                e.onComplete();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BaseSearchBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        long endTime = System.currentTimeMillis();
                        LogUtils.logi("搜索本地应用----" + commandText + "----耗时：" + (endTime - startTime));
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logi("本次搜索本地应用出错！！");
                    }

                    @Override
                    public void onNext(List<BaseSearchBean> data) {
                        mView.showMatchedApp(data);
                    }
                });
    }

    @Override
    public void getSearchHistory() {
        final long startTime = System.currentTimeMillis();
        Observable.create(new ObservableOnSubscribe<List<BaseSearchBean>>() {
            @Override
            public void subscribe(ObservableEmitter<List<BaseSearchBean>> e) throws Exception {
                // History strings are read on the io scheduler, and each one is wrapped in a
                // SearchHistoryBean in the order the model returns them.
                List<String> strings = mModel.getSearchHistory();
                List<BaseSearchBean> beans = new ArrayList<>();
                for (String str : strings) {
                    SearchHistoryBean bean = new SearchHistoryBean();
                    bean.setSearchHistory(str);
                    beans.add(bean);
                }
                e.onNext(beans);
                e.onComplete();
            }
        })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<BaseSearchBean>>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onComplete() {
                        long endTime = System.currentTimeMillis();
                        LogUtils.logi("搜索历史记录----耗时：" + (endTime - startTime));
                    }

                    @Override
                    public void onError(Throwable e) {
                        LogUtils.logi("本次搜索出错！！！！");
                    }

                    @Override
                    public void onNext(List<BaseSearchBean> data) {
                        mView.showSearchHistory(data);
                    }
                });
    }

    @Override
    public void saveSearchHistory(final String searchHistory) {
        // Handed to ThreadPool so that the database check and write do not run on the caller's
        // thread.
        ThreadPool.executeNormalTask(new Runnable() {
            @Override
            public void run() {
                mModel.saveSearchHistory(searchHistory);
            }
        });
    }

    @Override
    public void clearSearchHistory() {
        // Unlike saving, clearing calls the model directly on the caller's thread.
        mModel.clearSearchHistory();
    }

    @Override
    public void clearSpecificHistory(String history) {
        mModel.clearSpecificHistory(history);
    }

    /**
     * Returns the cached apps whose names contain the command's characters in order. It returns
     * null when the command is empty or no apps are cached, and an empty list when apps exist but
     * none match.
     */
    public List<BaseSearchBean> getMatchedList(final String command) {
        List<BaseSearchBean> data = null;
        long startTime = System.currentTimeMillis();
        if (!TextUtils.isEmpty(command)) {
            //  搜索本地已安装的软件
            List<SearchLocalAppBean> localApps = mModel.getAllLocalApp();
            if (localApps != null && localApps.size() > 0) {
                data = new ArrayList<>();
                data.clear();
                String queryRegex = searchQueryRegex(command);
                for (SearchLocalAppBean localApp : localApps) {
                    String appName = localApp.getAppName();
                    // String.matches requires the whole name to match. The ^.*$ part consumes the
                    // name while the lookahead does the filtering, and the match is
                    // case-sensitive.
                    if (appName.matches(queryRegex)) {
                        data.add(localApp);
                    }
                }

                long endTime = System.currentTimeMillis();
                LogUtils.logi(" 总共耗时：" + (endTime - startTime));
            }
        }

        return data;
    }

    //  生成按顺序包含输入中每个字符的匹配正则
    public String searchQueryRegex(String command) {
        // For "ac" the result is (?=.*\Qa\E.*\Qc\E.*)^.*$, which matches "abc" but not "cab",
        // because each character must come after the one before it, with any gap allowed.
        // Pattern.quote makes symbols such as . or + match literally. An empty command would give
        // a pattern that matches every name, which getMatchedList prevents by checking for empty
        // input first.
        StringBuilder result = new StringBuilder("(?=.*");
        StringBuilder mid = new StringBuilder();
        for (int i = 0; i < command.length(); i++) {
            mid.append(Pattern.quote(String.valueOf(command.charAt(i)))).append(".*");
        }
        result.append(mid);
        result.append(")^.*$");
        return result.toString();
    }

}
