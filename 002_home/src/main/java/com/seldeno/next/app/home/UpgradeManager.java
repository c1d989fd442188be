/*
 * Checks a server for upgrade tasks and carries them out, either by downloading a zip of plugin
 * libraries and swapping them into their Small bundles, or by downloading a whole APK and offering
 * to install it. checkUpgrade drives the hot path: requestUpgradeInfo fetches the task, a Handler
 * dispatches it by upgrade type, a second request confirms the task may run, then downloadPatch
 * fetches, verifies and unpacks the patch, and a second Handler returns the outcome that ends in
 * reportUpdate. The full-APK path goes through completeDownload and showUpgradeDialog. One lazily
 * created instance holds the context, handlers, download bean and dialog, and later calls replace
 * them.
 */
package com.seldeno.next.app.home;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.seldeno.next.app.home.api.Api;
import com.seldeno.next.app.home.api.ApiConstants;
import com.seldeno.next.bean.BaseResponseInfo;
import com.seldeno.next.bean.UpdateTaskBean;
import com.seldeno.next.app.home.download.AppReporter;
import com.seldeno.next.app.home.download.RxDownloadHolder;
import com.seldeno.next.app.home.upgrade.UpgradeTipDialog;
import com.seldeno.next.app.home.util.AppContextUtils;
import com.seldeno.next.app.home.util.BaseHttpParamUtils;
import com.seldeno.next.app.home.util.StorageUtils;
import com.seldeno.next.util.ZipUtils;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.JsonUtils;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.MD5Util;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.common.commonutils.ThreadPool;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadStatus;
import com.seldeno.next.rxdownload.function.Utils;
import com.seldeno.uncle.Bundle;
import com.seldeno.uncle.Small;
import com.seldeno.uncle.util.FileUtils;
import com.google.gson.reflect.TypeToken;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class UpgradeManager {
    private static final String TAG = UpgradeManager.class.getName();
    /**
     * Static and overwritten by every getInstance call, so all members use whichever context was
     * passed last.
     */
    private static Context appContext;
    private static UpgradeManager instance;
    /**
     * Shared between completeDownload and its subscriber, which reads the start-downloaded flag on
     * every emission.
     */
    private DownloadBean downloadBean;
    /**
     * Replaced on each requestUpgradeInfo call; the network callback reads this field when the
     * response arrives, so it posts to the newest handler.
     */
    private UpgradeTaskHandler taskHandler;
    /**
     * Replaced on each downloadPatch call; success and failure messages from both the download
     * callbacks and the unzip thread target it.
     */
    private UpgradeResultHandler resultHandler;
    /**
     * Non-null only while a dialog is in use; every button and dismiss path resets it so the next
     * call builds a fresh one.
     */
    private UpgradeTipDialog upgradeDialog;

    /**
     * 获取实例
     */
    public static UpgradeManager getInstance(Context context) {
        // The context is stored before the null check, so even calls that reuse the existing
        // instance change the shared context.
        appContext = context;
        // Double-checked creation: the second check inside the lock keeps two racing first calls
        // from building two instances.
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager();
                }
            }
        }
        return instance;
    }

    /**
     * 记录并返回任务的重试次数
     */
    private Map<Integer, Integer> recordRetryCount(UpdateTaskBean updateTaskBean) {
        // The stored value is a JSON object from task ID to retry count, kept in preferences so
        // counts survive restarts.
        String storedRetries = PrefsUtil.getInstance().getString("updata_task_retry_key");
        // The result always holds exactly one entry, for this task; any other task IDs read from
        // preferences are dropped when it is saved.
        Map<Integer, Integer> retryMap = new HashMap<>();
        if (!TextUtils.isEmpty(storedRetries)) {
            Map<Integer, Integer> map = JsonUtils.fromJson(storedRetries, new TypeToken<HashMap<Integer, Integer>>() {
            });
            int retryCount = 0;
            // Trace: stored {7:2} with task 7 gives 3 and saves {7:3}; the same store with task 8
            // gives 0 and saves {8:0}.
            if (map != null && map.size() > 0 && map.containsKey(updateTaskBean.getTaskID())) {
                retryCount = map.get(updateTaskBean.getTaskID());
                retryCount += 1;
            }
            retryMap.put(updateTaskBean.getTaskID(), retryCount);
        } else {
            // With nothing stored yet, the first attempt counts as 0.
            retryMap.put(updateTaskBean.getTaskID(), 0);
        }
        String json = JsonUtils.toJson(retryMap);
        // Written back on every call, so each call counts as one more attempt for the same task.
        PrefsUtil.getInstance().putString("updata_task_retry_key", json);
        LogUtils.loge(json);
        return retryMap;
    }
    private UpgradeManager() {

    }

    public void checkUpgrade() {
        // The version map is passed only to requestUpgradeInfo, which logs it; the request itself
        // does not send it.
        Map param = Small.getBundleVersions();
        requestUpgradeInfo(param, new UpgradeManager.ResponseCallback() {

            @Override
            public void onResponse(final UpdateTaskBean updateTaskBean) {
                // Reached only after the readiness check in UpgradeTaskHandler allowed the task;
                // the bean already carries the old version and retry count.
                if (updateTaskBean != null) {
                    LogUtils.loge("START_UPDATE" + updateTaskBean.getFileUrl());
                    downloadPatch(updateTaskBean, new UpgradeListener() {
                        @Override
                        public void onUpgrade(UpdateTaskBean updateTaskBean) {
                            //补丁文件处理结束
                            LogUtils.logi("onUpgrade......." + updateTaskBean.getIsSuccess());
                            // The report is sent for both outcomes before the toast, using the
                            // success flag that downloadPatch set.
                            reportUpdate(updateTaskBean);
                            // 0 is set on download, checksum or unzip failure and 1 once unzipping
                            // finished without an exception; no other value is shown.
                            switch (updateTaskBean.getIsSuccess()) {
                                case 0:
                                    ToastUitl.showLong("Fairle");
                                    break;
                                case 1:
                                    ToastUitl.showLong("reboot_Application_Success");
                                    break;
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 请求升级信息
     */
    public void requestUpgradeInfo(Map params, final ResponseCallback responseCallback) {
        LogUtils.logi(params.toString());
        // Handler's no-argument constructor binds to the calling thread's Looper, so this method
        // must run on a thread that has one, normally the main thread.
        taskHandler = new UpgradeTaskHandler(responseCallback);
        // The response is observed on the main thread through the io_main transformer, so the
        // handler messages below are delivered there too.
        Api.getDefault(ApiConstants.HOME_HOST)
                .getUpdateTaskWebData(Api.CACHE_CONTROL_AGE, 86400)
                .compose(RxSchedulers.<UpdateTaskBean>io_main())
                .subscribeWith(new RxSubscriber<UpdateTaskBean>(appContext, false) {
                    @Override
                    protected void _onNext(UpdateTaskBean updateBean) {
                        handleUpdateInfo(updateBean);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                    }


                    // The task ID is logged before the null check, so a null bean would fail at
                    // the first log line rather than at the check.
                    protected void handleUpdateInfo(UpdateTaskBean updateBean) {
                        LogUtils.loge("updateBean..." + updateBean.getTaskID());
                        LogUtils.loge("updateBean...upgradeType:" + updateBean.getUpgradeType());
                        // A task ID of 0 means no task, and then nothing is posted and the
                        // callback is never called.
                        if (updateBean != null && updateBean.getTaskID() != 0) {
                            switch (updateBean.getUpgradeType()) {
                                case 1:
                                    // Type 1 goes to the hot-upgrade branch of UpgradeTaskHandler,
                                    // which first asks the server whether the task may run.
                                    Message.obtain(taskHandler, 1, updateBean).sendToTarget();
                                    break;
                                case 2:
                                    // Type 2 goes to the full-APK branch, which calls
                                    // completeDownload directly without the readiness request.
                                    Message.obtain(taskHandler, 2, updateBean).sendToTarget();
                                    break;
                                default:
                                    break;
                            }
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }

                    @Override
                    protected void _onError(String message) {
                        // Errors are only logged; the callback is not called, so checkUpgrade just
                        // ends.
                        LogUtils.loge("================_onError=================");
                    }
                });
    }

    /**
     * 下载补丁文件
     */
    private void downloadPatch(final UpdateTaskBean bean, final UpgradeListener listener) {
        // Created on the thread that called downloadPatch, the main thread when reached through
        // checkUpgrade, so the unzip worker's results are handed back there.
        resultHandler = new UpgradeResultHandler(listener);
        LogUtils.logi("Path" + StorageUtils.StoragePaths.UPDATE_DIR);
        DownloadBean downloadBean =
                new DownloadBean.Builder(bean.getFileUrl())
                        .setSaveName("Patch.zip")
                        .setSavePath(StorageUtils.getDir(StorageUtils.StoragePaths.UPDATE_DIR))
                        .setMD5(bean.getMd5())
                        .build();
        RxDownloadHolder.getRxDownLoad().download(downloadBean)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<DownloadStatus>() {
                    @Override
                    public void accept(DownloadStatus downloadStatus) throws Exception {
                        // Progress is only logged; the outcome is decided in the error and
                        // completion callbacks.
                        LogUtils.loge("DownloadStatus" + downloadStatus.getPercent());
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.loge("下载失败" + throwable.getMessage());
                        bean.setIsSuccess(0);
                        // What 4 is the failure code that UpgradeResultHandler turns into
                        // onUpgrade, just like 3 for success.
                        Message.obtain(resultHandler, 4, bean).sendToTarget();
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        LogUtils.loge("Success" + StorageUtils.StoragePaths.UPDATE_DIR + "/Patch.zip");
                        // This path is built from the UPDATE_DIR constant directly, not from the
                        // getDir result used as the save path.
                        final File file = new File(StorageUtils.StoragePaths.UPDATE_DIR + "/Patch.zip");
                        // If the file is missing, no message is sent, so the listener is never
                        // called and no report goes out.
                        if (file.exists()) {
                            LogUtils.loge("MD5校验" + bean.getMd5());
                            // An empty expected MD5 or an unreadable file counts as a mismatch, so
                            // a patch is applied only when its checksum is known and equal,
                            // ignoring case.
                            if (TextUtils.isEmpty(bean.getMd5()) || MD5Util.getFileMD5String(file) == null ||
                                    !MD5Util.getFileMD5String(file).equalsIgnoreCase(bean.getMd5())) {
                                LogUtils.loge("FILE_MD5:" + MD5Util.getFileMD5String(file));
                                LogUtils.loge("MD5校验失败");
                                bean.setIsSuccess(0);
                                Message.obtain(resultHandler, 4, bean).sendToTarget();
                            } else {
                                LogUtils.loge("upZipFile" + StorageUtils.StoragePaths.UPDATE_DIR);
                                // Unzipping and copying run on the pool's queue, keeping file work
                                // off the main thread that delivers this callback.
                                ThreadPool.executeQueueTask(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            // Returns the paths of the extracted entries; an empty
                                            // or null list skips the loop but still reaches the
                                            // success message.
                                            List<String> strings = ZipUtils.upZipFileToPaths(file, StorageUtils.StoragePaths.UPDATE_DIR);
                                            if (strings != null && strings.size() > 0) {
                                                for (String filePath : strings) {
                                                    File fileTemp = new File(filePath);
                                                    if (fileTemp.exists()) {
                                                        // The task bean decides per patch how each extracted
                                                        // file is used; only 2 writes anything.
                                                        switch (bean.getIsDiffSo()) {
                                                            case 1:
                                                                File oldPlugin = new File(appContext.getApplicationInfo().nativeLibraryDir,
                                                                        fileTemp.getName());
                                                                File newPlugin = new File(FileUtils.getDownloadBundlePath(),
                                                                        fileTemp.getName());
                                                                LogUtils.loge(oldPlugin.exists() + "oldPlugin" + oldPlugin + "newPlugin" + newPlugin + "patch" + fileTemp.getAbsolutePath() + fileTemp.exists());
                                                                break;
                                                            case 2:
                                                                //完整so的升级
                                                                LogUtils.loge("完整so的升级");
                                                                // The bundle name comes from the file name minus its
                                                                // first three characters and the .so suffix, with
                                                                // underscores turned into dots, e.g. abcfoo_bar.so
                                                                // gives foo.bar.
                                                                Bundle bundle = Small.getBundle(fileTemp.getName().substring(3, fileTemp.getName().length() - ".so".length()).replaceAll("\\_", "."));
                                                                // Files whose derived name matches no loaded bundle
                                                                // are skipped silently.
                                                                if (bundle != null) {
                                                                    InputStream is = new FileInputStream(fileTemp);
                                                                    // Overwrites the bundle's patch file with the
                                                                    // extracted file, copying 1024 bytes at a time until
                                                                    // read returns -1.
                                                                    OutputStream os = new FileOutputStream(bundle.getPatchFile());
                                                                    byte[] buffer = new byte[1024];
                                                                    int length;
                                                                    while ((length = is.read(buffer)) != -1) {
                                                                        os.write(buffer, 0, length);
                                                                    }
                                                                    os.flush();
                                                                    os.close();
                                                                    is.close();
                                                                    // Called only after the copy is flushed and closed,
                                                                    // so the upgrade reads the complete new file.
                                                                    bundle.upgrade();
                                                                }
                                                                break;
                                                        }

                                                    }
                                                }
                                            }
                                            // Set after the loop, so any IOException from
                                            // unzipping or copying skips this and goes to the
                                            // failure branch instead.
                                            bean.setIsSuccess(1);
                                            Message.obtain(resultHandler, 3, bean).sendToTarget();
                                        } catch (IOException e) {
                                            e.printStackTrace();
                                            bean.setIsSuccess(0);
                                            Message.obtain(resultHandler, 4, bean).sendToTarget();
                                        }
                                    }
                                });
                            }
                        }
                    }
                });
    }

    /**
     * Sends the task ID, old and new version name, success flag, retry count and duration to the
     * server; it neither retries nor tells the caller the result.
     */
    private void reportUpdate(final UpdateTaskBean updateTaskBean) {
        LogUtils.logd("reportUpdate -->开始上报" +
                " TaskID:" + updateTaskBean.getTaskID() +
                ",OldVersion:" + updateTaskBean.getOldVersion() +
                ",toVersion:" + updateTaskBean.getVersionCode() +
                "RetryTimes:" + updateTaskBean.getRetryTimes() +
                "IsSuccess:" + updateTaskBean.getIsSuccess());
        Api.getDefault(ApiConstants.HOME_HOST)
                .updateReport(Api.CACHE_CONTROL_AGE,
                        updateTaskBean.getTaskID(), updateTaskBean.getOldVersion(),
                        updateTaskBean.getVersionName(),
                        updateTaskBean.getIsSuccess(),
                        updateTaskBean.getRetryTimes(),
                        updateTaskBean.getTakeSeconds())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseResponseInfo>() {
                    @Override
                    public void accept(BaseResponseInfo response) throws Exception {
                        LogUtils.logd("热升级上报-->" + response.getStatus());
                        // Only status 200 is logged as success; any other status or an error is
                        // logged and dropped.
                        if (response.getStatus() == 200) {
                            LogUtils.logd("上报成功-->");
                        } else {
                            LogUtils.logd("上报失败-->");
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.logd("上报失败-->" + throwable.getMessage());
                    }
                });
    }

    //完整apk升级
    private void completeDownload(final UpdateTaskBean updateTaskBean) {
        // Either shows the install dialog for an APK already downloaded and verified, or starts a
        // background download on Wi-Fi; a download never shows the dialog in the same call.
        LogUtils.logd("completeUpdateDownload");
        if (updateTaskBean != null) {
            String apkPath = StorageUtils.getDir(StorageUtils.StoragePaths.COMPLETE_UPGRADE_DIR);
            if (apkPath == null) {
                return; // 目录建不了（例如还没有存储权限），这次不下载
            }
            // The APK name is the package name plus .apk, appended directly to the directory
            // string returned by getDir.
            File apkFile = new File(apkPath.concat(AppContextUtils.getPackageName()).concat(".apk"));
            LogUtils.loge("file>>>>>" + apkFile.getName());
            if (apkFile.exists()) {
                try {
                    LogUtils.loge("bean.getMd5():" + updateTaskBean.getMd5() + ",MD5Util.getFileMD5String(file):" + MD5Util.getFileMD5String(apkFile));
                    // Same checksum rule as the patch: a missing expected MD5 or an unreadable
                    // file counts as a mismatch.
                    if (TextUtils.isEmpty(updateTaskBean.getMd5()) || MD5Util.getFileMD5String(apkFile) == null ||
                            !MD5Util.getFileMD5String(apkFile).equalsIgnoreCase(updateTaskBean.getMd5())) {
                        // A mismatching file is deleted but nothing is downloaded in this call;
                        // the next check finds no file and downloads again.
                        apkFile.delete();
                    } else {
                        //md5校验通过
                        LogUtils.loge("md5 校验通过");
                        showUpgradeDialog(updateTaskBean, apkPath.concat(AppContextUtils.getPackageName()).concat(".apk"));
                    }
                } catch (Exception e) {
                    // Any exception while hashing is treated like a mismatch and removes the file.
                    apkFile.delete();
                }
            } else {
                // Off Wi-Fi nothing happens, and the task is left for a later check.
                if (NetWorkUtils.isWifi(appContext)) {
                    downloadBean = new DownloadBean.Builder(updateTaskBean.getFileUrl())
                            .setSaveName(AppContextUtils.getPackageName().concat(".apk"))
                            .setSavePath(apkPath)
                            .setAppName(AppContextUtils.getPackageName())
                            .setPackName(AppContextUtils.getPackageName())
                            .setMD5(updateTaskBean.getMd5())
                            .setAppReportInterface(AppReporter.getInstance(appContext))
                            .setAutoInstall(false)
                            .build();
                    RxPermissions.getInstance(appContext)
                            .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            .doOnNext(new Consumer<Boolean>() {
                                @Override
                                public void accept(Boolean granted) throws Exception {
                                    // Throwing here ends the stream before the download
                                    // transformer runs, so a denied permission lands in the error
                                    // consumer below.
                                    if (!granted) {
                                        throw new RuntimeException("no permission");
                                    }
                                }
                            })
                            .compose(RxDownloadHolder.getRxDownLoad().transformService(downloadBean))
                            .subscribe(new Consumer<Object>() {
                                @Override
                                public void accept(Object O) throws Exception {
                                    //仅上报一次 静默下载用户开始下载
                                    if (!downloadBean.isStartDownloaded()) {
                                        AppReporter.getInstance(appContext).startDownloadReport(downloadBean.getSource(),
                                                downloadBean.getPackName(), downloadBean.getAppName(), downloadBean.getClassCode());
                                    }
                                    downloadBean.setStartDownloaded(true);
                                }
                            }, new Consumer<Throwable>() {
                                @Override
                                public void accept(Throwable throwable) throws Exception {
                                    LogUtils.loge("下载失败" + throwable.getMessage());
                                }
                            });
                }

            }
        }
    }

    public void showUpgradeDialog(final UpdateTaskBean bean, final String apkPath) {
        // A dialog still showing is reused and only its text and listeners are refreshed.
        if (upgradeDialog == null) {
            upgradeDialog = new UpgradeTipDialog(appContext);
        }
        upgradeDialog.setUpgradeText(appContext.getResources().getString(R.string.upgrade_tip_message), bean.getContent());
        // The listeners are set after show, so a tap before they are attached would find the old
        // listeners or none.
        upgradeDialog.show();
        upgradeDialog.setOnDialogButtonsClickListener(new UpgradeTipDialog.DialogButtonsListener() {
            @Override
            public void onCancelClick(View v) {
                upgradeDialog = null;
                LogUtils.loge("!!onCancelClick");
            }

            @Override
            public void onConfirmClick(View v) {
                LogUtils.loge("!!onConfirmClick");
                // 安装新apk  ，下载目录，刚刚下载的apk
                Utils.installApkByFileName(appContext, apkPath);
                upgradeDialog = null;
            }
        });
        upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Also covers closing by back press or outside touch, which trigger neither button
                // callback.
                upgradeDialog = null;
            }
        });
    }

    /**
     * 回调
     */
    private interface ResponseCallback {
        /**
         * Called only when the server's readiness check allows a hot upgrade.
         */
        void onResponse(UpdateTaskBean updateTaskBean);
    }
    private interface UpgradeListener {
        /**
         * Called once per download attempt, for success and for failure, from
         * UpgradeResultHandler.
         */
        void onUpgrade(UpdateTaskBean updateTaskBean);
    }

    /**
     * 处理状态
     */
    private class UpgradeTaskHandler extends Handler {
        /**
         * Not static, because it calls the outer recordRetryCount and completeDownload.
         */
        private ResponseCallback callback;

        public UpgradeTaskHandler(ResponseCallback responseCallback) {
            this.callback = responseCallback;
        }

        @Override
        public void handleMessage(Message msg) {
            // What 1 and 2 come from requestUpgradeInfo, with the task bean as the payload.
            final UpdateTaskBean updateTaskBean = (UpdateTaskBean) msg.obj;
            switch (msg.what) {
                case 1:
                    //热升级
                    if (updateTaskBean != null) {
                        // Counted before the readiness request, so a declined or failed request
                        // still counts as an attempt.
                        final Map<Integer, Integer> retryMap = recordRetryCount(updateTaskBean);
                        LogUtils.loge(updateTaskBean.getTaskID() + "UPDATE..=" + retryMap.get(updateTaskBean.getTaskID()));
                        // Sends the task ID and this attempt's retry count; the response is used
                        // only for its can-upgrade flag.
                        Api.getDefault(ApiConstants.HOME_HOST).getUpdateReadyTaskTaskWebData(
                                Api.CACHE_CONTROL_AGE,
                                updateTaskBean.getTaskID(),
                                retryMap.get(updateTaskBean.getTaskID()))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<UpdateTaskBean>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(UpdateTaskBean updateTaskReadyBean) {
                                        //根据是否可升级来处理回调
                                        LogUtils.logi("CanUpgrade..=" + updateTaskReadyBean.getCanUpgrade());
                                        // A flag of 0 means the task may not run now, and then
                                        // nothing further happens for it.
                                        if (updateTaskReadyBean != null && updateTaskReadyBean.getCanUpgrade() != 0) {
                                            // The original task bean, not the readiness response,
                                            // is filled in and passed on, so the URL, MD5 and type
                                            // come from the first request.
                                            updateTaskBean.setOldVersion(BaseHttpParamUtils.getAppVersionName());
                                            updateTaskBean.setRetryTimes(retryMap.get(updateTaskBean.getTaskID()));
                                            callback.onResponse(updateTaskBean);
                                        }

                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // Errors are only logged; no retry is made until the next
                                        // check.
                                        LogUtils.loge(e.getMessage());
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                    break;
                case 2:
                    //完整apk升级
                    completeDownload(updateTaskBean);
                    break;
            }
        }
    }

    /**
     * Static, holding only its listener; it moves the result from the download or worker thread
     * back to its own Looper thread.
     */
    private static class UpgradeResultHandler extends Handler {
        private UpgradeListener listener;

        public UpgradeResultHandler(UpgradeListener listener) {
            this.listener = listener;
        }

        @Override
        public void handleMessage(Message msg) {
            UpdateTaskBean updateTaskBean = (UpdateTaskBean) msg.obj;
            // A message without a bean is ignored, so the listener gets only real results.
            if (updateTaskBean != null) {
                switch (msg.what) {
                    // Success 3 and failure 4 both go to the same listener; the bean's success
                    // flag tells them apart.
                    case 3:
                    case 4:
                        listener.onUpgrade(updateTaskBean);
                        break;
                }
            }
        }
    }
}
