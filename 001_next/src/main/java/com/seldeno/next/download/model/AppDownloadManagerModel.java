/*
 * Loads the in-progress download records and turns them into list items for the download manager,
 * cleaning up records along the way. Some records are deleted: hot-fix patch archives, hot-upgrade
 * downloads, and this app's own package at a version no newer than the running one. Records for
 * apps already installed at the same or a newer version are marked INSTALLED. The rest become
 * DownloadItems. The io_main transformer sets the threads on which mapping and delivery run.
 */
package com.seldeno.next.download.model;

import android.text.TextUtils;

import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.download.bean.DownloadItem;
import com.seldeno.next.download.contract.AppDownloadManagerContract;
import com.seldeno.next.download.RxDownloadProvider;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.rxdownload.entity.DownloadRecord;
import com.seldeno.next.util.AppInstallUtil;
import com.seldeno.next.util.BaseHttpParamUtils;
import com.seldeno.next.util.ContextUtils;

import io.reactivex.Flowable;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.List;

/**
 * app下载管理
 */

public class AppDownloadManagerModel implements AppDownloadManagerContract.Model {


    @Override
    public Flowable<List<DownloadItem>> loadDownloadingApps() {
        return RxDownloadProvider.getRxDownLoad()
                .getDownloadingRecords()
                .map(new Function<List<DownloadRecord>, List<DownloadItem>>() {
                    @Override
                    public List<DownloadItem> apply(List<DownloadRecord> downloadRecords) throws Exception {
                        List<DownloadItem> downloadApps = new ArrayList<DownloadItem>();
                        boolean isOldVersion ;
                        // Each record ends in exactly one of three outcomes: deleted, marked
                        // installed, or listed.
                        for (DownloadRecord downloadRecord : downloadRecords) {
                            // 过滤热修复补丁包Patch.zip、热升级记录，以及不比当前版本新的自身安装包
                            isOldVersion = "Patch.zip".equals(downloadRecord.getSaveName()) ||
                                    "source_for_hot_upgrade".contentEquals(downloadRecord.getSource()) ||
                                    (!TextUtils.isEmpty(downloadRecord.getPackName())
                                            && downloadRecord.getPackName().equals(ContextUtils.getPackageName())
                                            && (Integer.valueOf(BaseHttpParamUtils.getAppVersionCode()) >= Integer.valueOf(downloadRecord.getVersionCode())));
                            // Example: with running version code 120, a record for this package at
                            // version 120 is deleted, while one at 121 is kept and checked below.
                            // A non-numeric version code makes Integer.valueOf throw, which ends
                            // the stream with an error.
                            if (isOldVersion) {
                                // Deleted records are left out of the list, and the delete request
                                // is fire-and-forget.
                                RxDownloadProvider.getRxDownLoad()
                                        .deleteServiceDownload(downloadRecord.getUrl(), true)
                                        .subscribe();
                            } else {

                                //已安装且版本不低于记录版本的应用，直接修改状态
                                if (!TextUtils.isEmpty(downloadRecord.getPackName())
                                        && AppInstallUtil.isAppInstall( downloadRecord.getPackName()) &&
                                        (  AppInstallUtil.getInstalledAppVersionCode(ContextUtils.getContext(), downloadRecord.getPackName())>=
                                                      Integer.valueOf(downloadRecord.getVersionCode())
                                        )){
                                    // Only the stored record is updated; the item is left out of
                                    // the returned list, so the screen no longer shows it.
                                    RxDownloadProvider.getRxDownLoad().updateRecordByPackName(downloadRecord.getPackName(), DownloadEvent.INSTALLED);
                                } else {
                                    DownloadItem item = new DownloadItem();
                                    item.record = downloadRecord;
                                    downloadApps.add(item);
                                }
                            }

                        }
                        // Empty when every record was filtered out or there were none.
                        return downloadApps;
                    }
                }).compose(RxSchedulers.<List<DownloadItem>>io_main());
    }
}
