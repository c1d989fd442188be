/*
 * Drives keyword suggestions. It refreshes the offline hot word table, runs one suggestion query
 * at a time against the network or that table, and merges the results with local apps and entrance
 * rows into one sorted list. Installed package versions from the PackageManager decide whether a
 * net app row stays or gives way to a local app row. keyOf gives every row a type-and-name key,
 * which is used to drop repeats.
 */
package com.seldeno.next.search.searcher.server.netsearch.presenter;

import android.content.pm.PackageInfo;

import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.OffLineMatchedBean;
import com.seldeno.next.bean.SearchEntranceBean;
import com.seldeno.next.bean.SearchLocalAppBean;
import com.seldeno.next.bean.SearchMatchedBean;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.search.searcher.server.netsearch.contract.NetSearchContract;
import com.seldeno.next.util.ContextUtils;

import io.reactivex.Flowable;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class NetSearchPresenterImpl extends NetSearchContract.Presenter {
    /**
     * Latest suggestion subscription, also registered with mRxManage.
     */
    private Disposable query;

    @Override
    public void updateSearchHotOfflineData() {
        mRxManage.add(mModel.updateSearchHotOfflineData().subscribeWith(new RxSubscriber<OffLineMatchedBean>(mContext, false) {
            @Override
            protected void _onNext(OffLineMatchedBean data) {
                mModel.saveUpdateOfflineData(data);
            }

            @Override
            protected void _onError(String message) {
                LogUtils.loge(message);
            }
        }));
    }

    // Online when there is a network (the offline table if that fails), offline otherwise. A new
    // keyword cancels the answer still pending for the last one.
    @Override
    public void querySearchHotAndAppData(String keyword) {
        if (query != null) {
            query.dispose();
        }
        // onErrorResumeNext switches to the offline query only when the online request fails; the
        // offline Flowable is built up front but is subscribed only at that point.
        Flowable<List<BaseSearchBean>> source = NetWorkUtils.hasNetwork(ContextUtils.getContext())
                ? mModel.querySearchHotOnlineData(keyword).onErrorResumeNext(mModel.querySearchHotOfflineData(keyword))
                : mModel.querySearchHotOfflineData(keyword);
        query = source.subscribeWith(new RxSubscriber<List<BaseSearchBean>>(mContext, false) {
            @Override
            protected void _onNext(List<BaseSearchBean> beans) {
                mView.showMatchedHotAndAppData(beans);
            }

            @Override
            protected void _onError(String message) {
                LogUtils.loge(message);
            }
        });
        mRxManage.add(query);
    }

    /**
     * Merges both lists (entrance rows in them are dropped, repeats kept once), settles apps found
     * both on the net and installed, adds the entrances and sorts by bean type, highest first:
     * entrances, net apps, local apps, hot words; equal types keep their order, matched before
     * local. A net app installed at its version or newer becomes the local app ("打开"); an older
     * install gives way to the net app (update). The input lists are not changed.
     */
    @Override
    public List<BaseSearchBean> getSortedSearchList(List<BaseSearchBean> localList,
            List<BaseSearchBean> matchedList, List<BaseSearchBean> entrances) {
        // keys holds one type:name key per kept row. Matched rows are added first, so a repeat
        // within one type keeps the matched copy.
        List<BaseSearchBean> result = new ArrayList<>();
        Set<String> keys = new HashSet<>();
        List<BaseSearchBean> all = new ArrayList<>(matchedList);
        all.addAll(localList);
        all.addAll(entrances);
        for (BaseSearchBean bean : all) {
            if (keys.add(keyOf(bean))) {
                result.add(bean);
            }
        }
        // Iterates over a copy, because rows are removed from and appended to result inside the
        // loop; appended local rows are not revisited.
        for (BaseSearchBean bean : new ArrayList<>(result)) {
            if (bean.getBeanType() != BaseSearchBean.ITEM_NET_APP) {
                continue;
            }
            SearchMatchedBean app = (SearchMatchedBean) bean;
            PackageInfo info = installedPackage(app.getPackName());
            if (info == null) {
                continue;
            }
            // Worked case with net verCode "120": an installed versionCode of 120 or 121 replaces
            // the net row with a local row built from PackageInfo, unless a local row for that
            // package is already kept. An installed 118 keeps the net row and removes every local
            // row for the package.
            if (info.versionCode >= parseInt(app.getVerCode())) {
                result.remove(app);
                // The key check prevents a second local row when localList already held this
                // package.
                if (keys.add(BaseSearchBean.ITEM_LOCAL_APP + ":" + info.packageName)) {
                    SearchLocalAppBean local = new SearchLocalAppBean();
                    local.setAppName(info.applicationInfo.loadLabel(ContextUtils.getPackManager()).toString());
                    local.setPackName(info.packageName);
                    local.setVersionCode(info.versionCode);
                    result.add(local);
                }
            } else {
                for (BaseSearchBean other : new ArrayList<>(result)) {
                    if (other.getBeanType() == BaseSearchBean.ITEM_LOCAL_APP
                            && info.packageName.equals(((SearchLocalAppBean) other).getPackName())) {
                        result.remove(other);
                    }
                }
            }
        }
        Collections.sort(result, new Comparator<BaseSearchBean>() {
            @Override
            public int compare(BaseSearchBean a, BaseSearchBean b) {
                return b.getBeanType() - a.getBeanType();
            }
        });
        return result;
    }

    /**
     * Builds the dedupe key from the bean type and the field that identifies that type: package
     * name for apps, entrance type for entrances, title for hot words. Rows of any other type key
     * on identityHashCode, so they are kept apart per object rather than compared by content. A
     * null field becomes the text null in the key.
     */
    private static String keyOf(BaseSearchBean bean) {
        String name;
        switch (bean.getBeanType()) {
            case BaseSearchBean.ITEM_LOCAL_APP:
                name = ((SearchLocalAppBean) bean).getPackName();
                break;
            case BaseSearchBean.ITEM_NET_APP:
                name = ((SearchMatchedBean) bean).getPackName();
                break;
            case SearchEntranceBean.ITEM_ENTRANCE:
                name = String.valueOf(((SearchEntranceBean) bean).getEntranceType());
                break;
            case BaseSearchBean.ITEM_HOTWORD:
                name = ((SearchMatchedBean) bean).getTitle();
                break;
            default:
                name = String.valueOf(System.identityHashCode(bean));
        }
        return bean.getBeanType() + ":" + name;
    }

    /**
     * Returns the installed PackageInfo, or null when packName is null or the lookup throws, as it
     * does for a package that is not installed.
     */
    private static PackageInfo installedPackage(String packName) {
        try {
            return packName == null ? null : ContextUtils.getPackManager().getPackageInfo(packName, 0);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * A null or non-numeric string such as "" or "1.2" yields 0.
     */
    private static int parseInt(String number) {
        try {
            return Integer.parseInt(number.trim());
        } catch (Exception e) {
            return 0; // no version: taken as installed
        }
    }
}
