/*
 * Picks the online or offline hot-word lookup by network state, triggers the offline hot-word
 * refresh, and merges remote matches with local app results. The merge compares version codes for
 * each app found both remotely and locally, and drops whichever entry is redundant. It also adds
 * local entries for installed apps that the local list lacks, removes repeated local apps by
 * package name, and sorts by bean type from highest to lowest. Every subscription is registered
 * with mRxManage.
 */
package com.seldeno.next.app.home.search.server.presenter;

import android.content.pm.PackageInfo;

import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.OffLineMatchedBean;
import com.seldeno.next.bean.SearchLocalAppBean;
import com.seldeno.next.bean.SearchMatchedBean;
import com.seldeno.next.app.home.search.server.contract.ServerSearchContract;
import com.seldeno.next.app.home.util.AppInstallUtils;
import com.seldeno.next.app.home.util.AppContextUtils;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class ServerSearchPresenterImpl extends ServerSearchContract.Presenter {


    @Override
    public void querySearchHotAndAppData(final String searchWord) {


        // Network state is checked once per query. With a connection, results come from the
        // server; without one, they come from the local hot-word table that
        // updateSearchHotOfflineData fills.
        if (NetWorkUtils.hasNetwork(AppContextUtils.getContext())) {
            LogUtils.logi("在线查询");
            mRxManage.add(mModel.querySearchHotOnlineData(searchWord).subscribeWith(
                            new RxSubscriber<List<BaseSearchBean>>(mContext, false) {
                                @Override
                                protected void onStart() {
                                    super.onStart();
                                }

                                @Override
                                protected void _onNext(List<BaseSearchBean> searchHotAndAppListBeans) {
                                    mView.showMatchedHotAndAppData(searchHotAndAppListBeans);
                                }

                                @Override
                                public void onComplete() {
                                    super.onComplete();
                                }

                                // A failed online query is only logged; the view is not called, so
                                // nothing new is shown for that query.
                                @Override
                                protected void _onError(String message) {
                                    LogUtils.loge(message);
                                }
                            }));
        } else {
            LogUtils.logi("离线查询");
            /************离线热词*************/
            mModel.querySearchHotOfflineData(searchWord).subscribe(new Observer<List<BaseSearchBean>>() {
                @Override
                public void onSubscribe(Disposable d) {
                    mRxManage.add(d);

                }

                @Override
                public void onNext(List<BaseSearchBean> searchHotAndAppListBeans) {
                    mView.showMatchedHotAndAppData(searchHotAndAppListBeans);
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


    }

    @Override
    public void updateSearchHotOfflineData() {

        // The model's Flowable delivers on an I/O thread, so saving the reply in _onNext writes to
        // the database off the main thread.
        mRxManage.add(mModel.updateSearchHotOfflineData().subscribeWith(
                        new RxSubscriber<OffLineMatchedBean>(mContext, false) {
                            @Override
                            protected void onStart() {
                                super.onStart();
                            }

                            @Override
                            protected void _onNext(OffLineMatchedBean offLineMatchedBean) {
                                mModel.saveUpdateOfflineData(offLineMatchedBean);
                            }

                            @Override
                            public void onComplete() {
                                super.onComplete();
                            }

                            @Override
                            protected void _onError(String message) {

                                LogUtils.loge(message);
                            }
                        }));

    }


    @Override
    public List<BaseSearchBean> getSortedSearchList(List<BaseSearchBean> localList,
                                                    List<BaseSearchBean> matchedList) {

        long start = System.currentTimeMillis();
        List<BaseSearchBean> resultList = new ArrayList<>();
        resultList.clear();

        // resultList starts with every matched bean followed by every local bean. The loops below
        // remove from or append to resultList only, so the two input lists are never changed.
        resultList.addAll(matchedList);
        resultList.addAll(localList);

        for (BaseSearchBean matchBean : matchedList) {
            // 只判断搜索结果为应用类型的
            if (matchBean.getBeanType() == BaseSearchBean.ITEM_NET_APP) {
                SearchMatchedBean matchedBean = (SearchMatchedBean) matchBean;
                boolean isExist = false;
                String packageName = matchedBean.getPackName();
                // 与本地信息进行匹配
                if (localList.size() != 0) {
                    // The scan stops at the first local app with the same package name, because of
                    // the break after the version decision.
                    for (BaseSearchBean localAppBean : localList) {
                        if (localAppBean.getBeanType() == BaseSearchBean.ITEM_LOCAL_APP) {
                            SearchLocalAppBean localBean = (SearchLocalAppBean) localAppBean;
                            if (localBean.getPackName().equals(packageName)) {
                                isExist = true;
                                int remoteVerCode;
                                try {
                                    remoteVerCode = Integer.parseInt(matchedBean.getVerCode());
                                } catch (NumberFormatException e) {
                                    // An unparsable verCode leaves both entries in place.
                                    break;
                                }
                                int localVerCode = localBean.getVersionCode();
                                // Worked example: a local versionCode of 12 against a remote "10"
                                // removes the remote entry. A local 9 against a remote "10"
                                // removes the local entry, leaving the remote one to be offered as
                                // an upgrade. Equal codes count as up to date.
                                if (localVerCode >= remoteVerCode) {
                                    // 本地是最新版本，删除搜索结果列表中的内容
                                    LogUtils.logi("===============本地已有应用:"
                                            + matchedBean.getAppName() + ", 且不需要升级============");
                                    // List.remove(Object) drops only the first element equal to
                                    // the given bean.
                                    resultList.remove(matchBean);
                                } else {
                                    // 推荐升级，删除本地搜索到的内容
                                    LogUtils.logi("===============本地已有应用:"
                                            + matchedBean.getAppName() + ", 需要升级============");
                                    resultList.remove(localAppBean);
                                }

                                break;
                            }
                        }
                    }
                }

                // 没有搜索到，再从本地安装列表中筛选
                if (!isExist && AppInstallUtils.isAppInstall(packageName)) {
                    // 存在当前安装列表中
                    try {
                        // For an app installed on the device but absent from localList, the
                        // installed versionCode comes from PackageManager. An install that is
                        // equal or newer replaces the remote entry with a newly built local bean.
                        // An unparsable verCode or a failed package lookup is caught, leaving
                        // resultList unchanged for this app.
                        PackageInfo packageInfo = AppContextUtils.getContext().getPackageManager()
                                .getPackageInfo(packageName, 0);
                        int remoteVerCode = Integer.parseInt(matchedBean.getVerCode());
                        int localVerCode = packageInfo.versionCode;
                        if (localVerCode >= remoteVerCode) {
                            LogUtils.logi("===============本地已有应用:"
                                    + matchedBean.getAppName() + ", 且不需要升级============");
                            SearchLocalAppBean localAppBean = new SearchLocalAppBean();
                            localAppBean.setAppName(packageInfo.applicationInfo.loadLabel(AppContextUtils.getPackManager()).toString());
                            localAppBean.setPackName(packageInfo.applicationInfo.packageName);
                            localAppBean.setVersionCode(localVerCode);
                            resultList.remove(matchBean);
                            resultList.add(localAppBean);
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }


        // 联网结果先到时已按安装列表补上了本地应用，稍后的本地搜索结果里同一个应用只留一个
        Set<String> localPackNames = new HashSet<>();
        // Keeps the first local app per package name. HashSet.add returns false for a repeat, and
        // removing through the iterator lets the list shrink during the walk without a
        // ConcurrentModificationException.
        for (Iterator<BaseSearchBean> iterator = resultList.iterator(); iterator.hasNext(); ) {
            BaseSearchBean bean = iterator.next();
            if (bean.getBeanType() == BaseSearchBean.ITEM_LOCAL_APP && !localPackNames.add(((SearchLocalAppBean) bean).getPackName())) {
                iterator.remove();
            }
        }

        // The compareTo result is negated to sort by bean type, highest first. For example, types
        // 2 and 1 compare to 1, which becomes -1, so type 2 comes first. Collections.sort is
        // stable, so beans of the same type keep the order built above.
        Collections.sort(resultList, new Comparator<BaseSearchBean>() {
            @Override
            public int compare(BaseSearchBean t0, BaseSearchBean t1) {
                return Integer.valueOf(t0.getBeanType()).
                        compareTo(t1.getBeanType()) * (-1);
            }
        });

        // The logged time covers merging, filtering and sorting, measured from the start captured
        // at entry.
        LogUtils.logi("======================排序费时："
                + (System.currentTimeMillis() - start));
        return resultList;

    }
}
