/*
 * Caches the installed user apps as SearchLocalAppBean rows, scanning PackageManager once on the
 * first request and then patching the cache one package at a time. Both public methods synchronize
 * on the instance, so a scan, a patch and a copy never interleave.
 */
package com.seldeno.next.search.searcher.client.localapp.model;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.seldeno.next.bean.SearchLocalAppBean;
import com.seldeno.next.search.searcher.client.localapp.contract.LocalAppContract;
import com.seldeno.next.util.ContextUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class LocalAppModelImpl implements LocalAppContract.Model {
    /**
     * Null until the first scan; guarded by this object's monitor.
     */
    private List<SearchLocalAppBean> localApps;

    @Override
    public synchronized List<SearchLocalAppBean> getAllLocalApp() {
        if (localApps == null) {
            localApps = new ArrayList<>();
            for (PackageInfo info : ContextUtils.getPackManager().getInstalledPackages(0)) {
                if (isUserApp(info.applicationInfo)) {
                    localApps.add(toBean(info));
                }
            }
        }
        // A copy is returned so callers can iterate over it while refreshLocalApp edits the cache.
        return new ArrayList<>(localApps);
    }

    @Override
    public synchronized void refreshLocalApp(String packName, boolean added) {
        if (localApps == null) {
            return; // not scanned yet: the first scan sees the change
        }
        // Every entry for the package is removed first, so an add event for an app already listed,
        // such as an update, replaces its row instead of adding a second one.
        Iterator<SearchLocalAppBean> iterator = localApps.iterator();
        while (iterator.hasNext()) {
            if (iterator.next().getPackName().equals(packName)) {
                iterator.remove();
            }
        }
        if (added) {
            try {
                localApps.add(toBean(ContextUtils.getPackManager().getPackageInfo(packName, 0)));
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
    }

    private static boolean isUserApp(ApplicationInfo info) {
        // Example: a preinstalled app with only FLAG_SYSTEM is left out; after an update it also
        // has FLAG_UPDATED_SYSTEM_APP and is kept; a package with no ApplicationInfo is left out.
        return info != null && ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                || (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0);
    }

    private static SearchLocalAppBean toBean(PackageInfo info) {
        SearchLocalAppBean bean = new SearchLocalAppBean();
        bean.setAppName(info.applicationInfo.loadLabel(ContextUtils.getPackManager()).toString());
        bean.setPackName(info.packageName);
        bean.setVersionCode(info.versionCode);
        return bean;
    }
}
