/*
 * Reacts to system broadcasts. Connectivity changes are only logged, at most once per five-second
 * window. Package install, uninstall and replace events are posted on the RxManager bus and
 * matched against the download records held by RxDownloadHolder. An install or replace finds the
 * first record with the same package name, sends the install-complete report through AppReporter
 * and marks the record INSTALLED. An uninstall searches only installed records, sends the
 * uninstall report and deletes that download with its file, while a replace of this app itself
 * deletes its own download record instead of reporting.
 */
package com.seldeno.next.app.home.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.seldeno.next.app.home.download.AppReporter;
import com.seldeno.next.app.home.download.RxDownloadHolder;
import com.seldeno.next.app.home.util.AppContextUtils;
import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.rxdownload.RxDownload;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.rxdownload.entity.DownloadRecord;

import io.reactivex.functions.Consumer;

import java.util.List;

/**
 * 接受其他广播
 */
public class SearchReceiver extends BroadcastReceiver {
    /**
     * Static, so every receiver instance shares it for the life of the process; starting at 0
     * makes the first connectivity broadcast always pass the time check.
     */
    private static long lastExecuteTime = 0;
    private static final String CONNECTIVITY_CHANGE_ACTION = "android.net.conn.CONNECTIVITY_CHANGE";
    private final int NET_STATE_CHANGE_LIMIT = 5000;

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        //网络状态改变
        if (CONNECTIVITY_CHANGE_ACTION.equals(action)) {
            //距上次处理超过 NET_STATE_CHANGE_LIMIT 才处理
            long currentTimeMillis = System.currentTimeMillis();
            // Strict greater-than: with the last run at 10000 ms, a broadcast at 14000 gives 4000
            // and is ignored, one at 15000 gives exactly 5000 and is still ignored, and one at
            // 15001 is handled.
            boolean netWorkChanged = currentTimeMillis - lastExecuteTime > NET_STATE_CHANGE_LIMIT;
            if (netWorkChanged) {
                LogUtils.logd("切换网络");
                LogUtils.logi("net change = " + netWorkChanged);
                lastExecuteTime = System.currentTimeMillis();
            }

        }
        else if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // The data string is a package URI such as "package:com.example.app"; dropping its
            // first 8 characters, the "package:" scheme with its colon, leaves "com.example.app".
            String packageName = intent.getDataString().substring(8);
            //应用安装
            if (Intent.ACTION_PACKAGE_ADDED.equals(action)  && !packageName.equals(context.getPackageName())) {
                LogUtils.loge("应用安装:packageName-->" + packageName);
                if (!TextUtils.isEmpty(packageName)) {
                    // Posted under the "APP_ADD_EVENT" key with the bare package name, before and
                    // independent of the record lookup that follows.
                    RxManager.getInstance().post("APP_ADD_EVENT", packageName);
                    updateFlagAndReportInstalled(packageName);
                }
            }
            //应用卸载（更新时先发的移除广播带 EXTRA_REPLACING，不算卸载）
            else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {
                LogUtils.logd("应用卸载:packageName-->" + packageName);
                if (!TextUtils.isEmpty(packageName)) {
                    RxManager.getInstance().post("APP_REMOVED_EVENT", packageName);
                    updateFlagAndReportUnInstall(packageName);
                }
            }
        }
        //应用更新
        else if (Intent.ACTION_PACKAGE_REPLACED.equals(action)){
            // Same prefix stripping as above, but with no empty-name check and no exclusion of
            // this app's own package, so updating this app lands in the own-package branch.
            String packageName = intent.getDataString().substring(8);
            LogUtils.loge("应用升级:packageName-->" + packageName);
            updateFlagAndReportInstalled(packageName);
        }
    }


    /**
     * 检查卸载的应用是否存在于我的应用市场中。删除下载记录，并上报
     */
    private void updateFlagAndReportUnInstall(final String packageName) {
        // Only records already flagged installed are searched. The first one whose package name
        // matches is reported and deleted, and the break leaves any later duplicates untouched. An
        // empty list or no match does nothing, and a failed query is only logged.
        RxDownloadHolder.getRxDownLoad().getInstalledRecords()
                .subscribeWith(new RxSubscriber<List<DownloadRecord>>(AppContextUtils.getContext(), false) {
                    @Override
                    protected void _onNext(List<DownloadRecord> downloadRecordList) {
                        for (final DownloadRecord downloadRecord : downloadRecordList) {
                            if (packageName.equals(downloadRecord.getPackName())) {
                                //上报卸载并删除下载记录
                                AppReporter.getInstance(AppContextUtils.getContext()).uninstallReport(downloadRecord.getSource()
                                        , downloadRecord.getPackName(), downloadRecord.getAppName(), downloadRecord.getClassCode());
                                // The true flag deletes the stored file as well as the record; the
                                // call is subscribed without callbacks, so its result is not
                                // observed here.
                                RxDownloadHolder.getRxDownLoad().deleteServiceDownload(downloadRecord.getUrl(), true).subscribe();
                                break;
                            }
                        }

                    }

                    @Override
                    protected void _onError(String message) {
                        LogUtils.loge(message);
                    }
                });
    }

    /**
     * 检查安装的应用是否存在于我的应用市场中。
     * 更新数据库中的状态
     * 上报
     */
    private void updateFlagAndReportInstalled(final String packageName) {
        //安装的是当前应用本身：删除其下载记录
        if (packageName.equals(AppContextUtils.getPackageName())) {
            LogUtils.loge("updateFlagAndReportInstalled-->packageName:" + AppContextUtils.getPackageName());
            final RxDownload rxDownload = RxDownloadHolder.getRxDownLoad();
            // Every record emitted for this package name is deleted with its file, and no install
            // report is sent for this app's own update.
            rxDownload.getDownloadRecordByPackName(packageName)
                    .subscribe(new Consumer<DownloadRecord>() {
                            @Override
                            public void accept(DownloadRecord item) throws Exception {

                                rxDownload.deleteServiceDownload(item.getUrl(), true).subscribe();//立刻执行，并删除数据及文件
                            }
                        });
        } else {
            // Searches all records rather than installed ones, since moving a record into the
            // INSTALLED state is what this branch does; the first match is reported and flagged,
            // then the loop stops.
            RxDownloadHolder.getRxDownLoad().getTotalDownloadRecords()
                    .subscribeWith(new RxSubscriber<List<DownloadRecord>>(AppContextUtils.getContext(), false) {
                        @Override
                        protected void _onNext(List<DownloadRecord> downloadRecordList) {
                            for (final DownloadRecord downloadRecord : downloadRecordList) {
                                if (packageName.equals(downloadRecord.getPackName())) {
                                    // 上报安装完成
                                    AppReporter.getInstance(AppContextUtils.getContext()).completeInstallReport(downloadRecord.getSource()
                                            , downloadRecord.getPackName(), downloadRecord.getAppName(), downloadRecord.getClassCode());
                                    // Sets the record state by package name; the uninstall path
                                    // later searches records through getInstalledRecords.
                                    RxDownloadHolder.getRxDownLoad().updateRecordByPackName(packageName, DownloadEvent.INSTALLED);
                                    break;
                                }
                            }

                        }

                        @Override
                        protected void _onError(String message) {
                            LogUtils.loge(message);
                        }
                    });
        }

    }
}
