/*
 * Keeps an in-memory list of installed apps for search, and reads and writes search history in the
 * history_table of the SearchDao singleton. The app list is loaded by the first getAllLocalApp
 * call that finds it empty. After that, refreshLocalApp edits it in place as packages are
 * installed or removed. Saving history never adds a second copy of an entry, and it trims the
 * table once the table holds 50 rows.
 */
package com.seldeno.next.app.home.search.client.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.seldeno.next.bean.SearchLocalAppBean;
import com.seldeno.next.app.home.search.db.SearchDao;
import com.seldeno.next.app.home.search.client.contract.ClientSearchContract;
import com.seldeno.next.app.home.util.AppContextUtils;
import com.seldeno.next.app.home.util.AppInstallUtils;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;

import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class ClientSearchModelImpl implements ClientSearchContract.Model {
    /**
     * Callers get this list itself, not a copy, so the presenter iterates the same list that
     * refreshLocalApp edits.
     */
    private List<SearchLocalAppBean> allLocalApps = new ArrayList<>();

    /**
     * Synchronized so that two threads finding the cache empty at the same moment do not both load
     * and append the installed apps.
     */
    @Override
    public synchronized List<SearchLocalAppBean> getAllLocalApp() {
        if (allLocalApps.size() == 0) {
            allLocalApps.clear();
            allLocalApps.addAll(AppInstallUtils.getAppInfo(AppInstallUtils.getInstallAppInfo()));
        }
        return allLocalApps;
    }

    @Override
    public void refreshLocalApp(String packName, boolean isInstall) {
        if (isInstall) {
            // Reads the label and package name from the package manager. If the package is not
            // found, the stack trace is printed and the list stays unchanged.
            try {
                ApplicationInfo appInfo = AppContextUtils.getPackManager().getApplicationInfo(packName, 0);
                SearchLocalAppBean localAppBean = new SearchLocalAppBean();
                localAppBean.setAppName(appInfo.loadLabel(AppContextUtils.getPackManager()).toString());
                localAppBean.setPackName(appInfo.packageName);
                LogUtils.logi("=======本地新增应用======" + packName + "=========应用名==========" + localAppBean.getAppName());
                allLocalApps.add(localAppBean);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        } else {
            // Removing through the iterator lets entries be dropped during the loop without a
            // ConcurrentModificationException. Every entry with a matching package name is
            // removed, not only the first.
            Iterator<SearchLocalAppBean> iterator = allLocalApps.iterator();
            while (iterator.hasNext()) {
                SearchLocalAppBean localAppBean = iterator.next();
                if (localAppBean.getPackName().equals(packName)) {
                    iterator.remove();
                    LogUtils.logi("=======移除本地应用======" + packName);
                }
            }
        }
    }

    @Override
    public List<String> getSearchHistory() {
        return SearchDao.getSingleton().queryHistoryContents();
    }

    @Override
    public void saveSearchHistory(final String searchStr) {
        // A new string is inserted only after the row count arrives asynchronously. With 50 or
        // more rows, the first record is deleted before the insert, and both steps run on the io
        // scheduler.
        if (getDbHelper().historyNotExists(searchStr)) {
            getDbHelper().queryTableCount("history_table").observeOn(Schedulers.io()).subscribeWith(new RxSubscriber<Long>(AppContextUtils.getContext(), false) {
                @Override
                protected void _onNext(Long count) {
                    if (count >= 50)
                        getDbHelper().deleteFirstRecord("history_table");
                    getDbHelper().insertHistoryRecord(searchStr);
                }

                @Override
                protected void _onError(String message) {

                }
            });
        } else {
            // A string that is already stored is deleted and inserted again, so it is never
            // duplicated.
            getDbHelper().deleteRecord("history_table", searchStr);
            getDbHelper().insertHistoryRecord(searchStr);
        }
    }

    @Override
    public void clearSearchHistory() {
        getDbHelper().deleteTableRecord("history_table");
    }

    @Override
    public void clearSpecificHistory(String history) {
        getDbHelper().deleteRecord("history_table", history);
    }

    private SearchDao getDbHelper() {
        return SearchDao.getSingleton();
    }
}
