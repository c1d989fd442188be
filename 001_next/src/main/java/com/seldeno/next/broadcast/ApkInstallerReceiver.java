/*
 * Listens for app install and uninstall broadcasts, turns the intent data into a package name, and
 * posts it on a shared RxManager as APP_ADD_EVENT or APP_REMOVED_EVENT. Each event then starts an
 * asynchronous query of the download records. On install, the first record with that package name
 * is reported and marked DownloadEvent.INSTALLED. On removal, the first matching record from the
 * installed list is reported, its download entry is deleted and a refresh event is posted. Records
 * whose class code is WEB_APP_CODE skip the report but still get the status change or deletion.
 */
package com.seldeno.next.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.download.DownloadReporter;
import com.seldeno.next.download.RxDownloadProvider;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.rxdownload.entity.DownloadRecord;
import com.seldeno.next.util.ContextUtils;

import java.util.List;

public class ApkInstallerReceiver extends BroadcastReceiver {
    /**
     * Static, so one manager is shared by every receiver instance. onDestroy clears it for all of
     * them.
     */
    private static RxManager rxManager = new RxManager();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        // Broadcasts with any other action fall through and are ignored.
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REMOVED.equals(action)) {
            // Package broadcasts carry a package: URI, so dropping the first 8 characters turns
            // package:com.example.app into com.example.app.
            String packageName = intent.getDataString().substring(8);
            // The app's own package is excluded here, so its own install or update is never posted
            // or reported.
            if (Intent.ACTION_PACKAGE_ADDED.equals(action) && !packageName.equals(context.getPackageName())) {//添加了应用
                LogUtils.loge("应用安装:packageName-->" + packageName);
                //更新已安装列表
                if (!TextUtils.isEmpty(packageName)) {
                    // The event is posted before the record lookup, so listeners hear of every
                    // install, whether or not a download record matches.
                    rxManager.post("APP_ADD_EVENT", packageName);//通知安装
                    updateFlagAndReportInstalled(packageName);//更新flag+上报安装状态
                }
            } else if (Intent.ACTION_PACKAGE_REMOVED.equals(action) && !intent.getBooleanExtra(Intent.EXTRA_REPLACING, false)) {//删除了应用
                // A removal flagged as replacing is the first half of an update in place; the
                // added broadcast that follows it is handled above.
                LogUtils.logd("应用卸载:packageName-->" + packageName);
                //更新数据
                if (!TextUtils.isEmpty(packageName)) {
                    rxManager.post("APP_REMOVED_EVENT", packageName);//通知卸载
                    updateFlagAndReportUnInstall(packageName);//更新flag+上报卸载状态
                }
            }
        }
    }

    /**
     * 更新flag并且上报卸载状态
     */
    private void updateFlagAndReportUnInstall(final String packageName) {
        // Searches only the records returned by getInstalledRecords, while the install path
        // searches every download record.
        RxDownloadProvider.getRxDownLoad().getInstalledRecords()
                .subscribeWith(new RxSubscriber<List<DownloadRecord>>(ContextUtils.getContext(),false) {

                    @Override
                    protected void _onNext(List<DownloadRecord> records) {
                        for (DownloadRecord record : records) {
                            if (record.getPackName().equals(packageName)) {//即：是通过下载安装的应用
                                //上报
                                if(!"WEB_APP_CODE".equals(record.getClassCode())){
                                    DownloadReporter.getInstance(ContextUtils.getContext()).uninstallReport(record.getSource(), record.getPackName(),
                                            record.getAppName(), record.getClassCode());
                                }
                                 //删除
                                RxDownloadProvider.getRxDownLoad().deleteServiceDownload(record.getUrl(),true).subscribe();
                                //刷新页面
                                rxManager.post("RXBUS_UNINSTALL_APP_REFRESH_DETAIL", packageName);
                                // Only the first record for the package is handled; later records
                                // with the same package name are left as they are.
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
     * 更新flag并且上报安装状态
     */
    private void updateFlagAndReportInstalled(final String packageName) {
        RxDownloadProvider.getRxDownLoad().getTotalDownloadRecords()
                .subscribeWith(new RxSubscriber<List<DownloadRecord>>(ContextUtils.getContext(),false) {

                    @Override
                    protected void _onNext(List<DownloadRecord> list) {
                        for (DownloadRecord record : list) {
                            // Records without a package name are skipped before the comparison.
                            if (!TextUtils.isEmpty(record.getPackName()) && record.getPackName().equals(packageName)) {//即：是通过下载安装的应用，更改状态为已安装
                                //将应用安装成功记录
                                if(!"WEB_APP_CODE".equals(record.getClassCode())){
                                    DownloadReporter.getInstance(ContextUtils.getContext()).completeInstallReport(record.getSource(), record.getPackName(),
                                            record.getAppName(), record.getClassCode(), record.getUrl());
                                }
                                RxDownloadProvider.getRxDownLoad().updateRecordByPackName(packageName,DownloadEvent.INSTALLED);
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
     * Not a BroadcastReceiver lifecycle method, so it runs only when other code calls it.
     */
    public void onDestroy(){
        rxManager.clear();
    }
}
