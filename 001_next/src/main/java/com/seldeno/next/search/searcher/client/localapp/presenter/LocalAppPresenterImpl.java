/*
 * Matches a keyword against the installed apps held by LocalAppContract.Model and passes install
 * and removal events on to the view. The scan, the filtering and the cache updates run on the
 * computation scheduler; only the delivery of results moves to the main thread. Because the
 * model's methods are synchronized, a match that arrives during the warm-up scan waits for that
 * scan instead of starting another.
 */
package com.seldeno.next.search.searcher.client.localapp.presenter;

import android.text.TextUtils;

import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.SearchLocalAppBean;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.search.searcher.client.localapp.contract.LocalAppContract;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public class LocalAppPresenterImpl extends LocalAppContract.Presenter {

    // ApkInstallerReceiver posts the package name of every install and removal.
    @Override
    public void onStart() {
        // The view decides what to do with each package name; this presenter only forwards it.
        mRxManage.on("APP_ADD_EVENT", new Consumer<String>() {
            @Override
            public void accept(String packName) throws Exception {
                mView.handleAddEvent(packName);
            }
        });
        mRxManage.on("APP_REMOVED_EVENT", new Consumer<String>() {
            @Override
            public void accept(String packName) throws Exception {
                mView.handleRemoveEvent(packName);
            }
        });
    }

    // scans the installed apps ahead of the first keyword
    @Override
    public void prepareLocalAppData() {
        // The returned list is discarded; the call only fills the model's cache.
        Schedulers.computation().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                mModel.getAllLocalApp();
            }
        });
    }

    @Override
    public void getMatchedLocalApp(final String keyword) {
        // Each call filters a copy of the whole cache and keeps the cache's order. An empty
        // keyword yields an empty list because matchesInOrder rejects it.
        mRxManage.add(Flowable.fromCallable(new Callable<List<BaseSearchBean>>() {
            @Override
            public List<BaseSearchBean> call() throws Exception {
                List<BaseSearchBean> matched = new ArrayList<>();
                for (SearchLocalAppBean app : mModel.getAllLocalApp()) {
                    if (matchesInOrder(app.getAppName(), keyword)) {
                        matched.add(app);
                    }
                }
                return matched;
            }
        }).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                .subscribeWith(new RxSubscriber<List<BaseSearchBean>>(mContext, false) {
                    @Override
                    protected void _onNext(List<BaseSearchBean> apps) {
                        mView.showMatchedApp(apps);
                    }

                    @Override
                    protected void _onError(String message) {
                        // Failures are only logged; the view is not told.
                        LogUtils.loge(message);
                    }
                }));
    }

    @Override
    public void refreshLocalApp(final String packName, final boolean added) {
        // Runs off the main thread because an add calls PackageManager.getPackageInfo and both
        // paths wait on the model's lock.
        Schedulers.computation().scheduleDirect(new Runnable() {
            @Override
            public void run() {
                mModel.refreshLocalApp(packName, added);
            }
        });
    }

    /**
     * True when every character of the keyword occurs in the name in the same order, ignoring
     * case: "wx" matches "WeiXin", "xw" does not. An empty keyword matches nothing.
     */
    public static boolean matchesInOrder(String name, String keyword) {
        if (TextUtils.isEmpty(name) || TextUtils.isEmpty(keyword)) {
            return false;
        }
        String text = name.toLowerCase(Locale.getDefault());
        String word = keyword.toLowerCase(Locale.getDefault());
        int from = 0;
        for (int i = 0; i < word.length(); i++) {
            // indexOf returns -1 when the character is missing, and the +1 turns that into 0;
            // otherwise from moves just past the match. Trace: "weixin" with "wx" finds w at 0
            // (from 1) and x at 3 (from 4), so true; with "xw", x gives from 4 and no w follows
            // it, so false. A repeated letter needs a second occurrence, so "aa" does not match
            // "a".
            from = text.indexOf(word.charAt(i), from) + 1;
            if (from == 0) {
                return false;
            }
        }
        return true;
    }
}
