/*
 * Looks up a pending update task on the server and carries it out in one of two ways: as an
 * in-place plugin patch or as a full APK download and install. requestUpgradeInfo fetches the task
 * and routes it by upgrade type to UpgradeHandler. For type 1, on Wi-Fi only, the handler bumps a
 * stored retry count and asks the server whether the task may run. dispatchUpgrade then downloads,
 * checks and applies the patch, and the outcome returns through UpgradeResultHandler to
 * reportUpdate. For type 2 the flow passes storage permission prompts, then reuses an already
 * downloaded APK after an MD5 check or starts a new download. One shared instance holds the static
 * context, the dialogs and the handlers, so getInstance must run with a live context before any
 * other call.
 */
package com.seldeno.next;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;

import com.seldeno.next.api.Api;
import com.seldeno.next.api.HostType;
import com.seldeno.next.bean.BaseResponseInfo;
import com.seldeno.next.bean.UpdateTaskBean;
import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.JsonUtils;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.MD5Util;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.CommonTipDialog;
import com.seldeno.next.download.DownloadReporter;
import com.seldeno.next.download.RxDownloadProvider;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadStatus;
import com.seldeno.next.rxdownload.function.Utils;
import com.seldeno.next.util.BaseHttpParamUtils;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.FileUtils;
import com.seldeno.next.util.ZipUtils;
import com.seldeno.next.widget.UpgradeDialog;
import com.seldeno.uncle.Bundle;
import com.seldeno.uncle.Small;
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
import java.util.Map;

public class UpgradeManager {
    private static final String TAG = UpgradeManager.class.getName();

    /**
     * 热升级 消息
     */
    private final static int HOT_UPDATE_WHAT = 0x01;
    /**
     * 完全更新 消息
     */
    private final static int COMPLETE_UPDATE_WHAT = 0x02;
    /**
     * 更新结果 消息
     */
    private final static int UPGRADE_RESULT_WHAT = 0x03;
    /**
     * Posted by sendUpgradeResult for a failed patch, while UPGRADE_RESULT_WHAT is posted for a
     * successful one; UpgradeResultHandler forwards both to the same listener, and the task's
     * isSuccess field tells them apart.
     */
    private final static int UPGRADE_RESULT_ALT_WHAT = 0x04;

    /**
     * Bean of the latest full APK download; every startDownload call replaces it, and that call's
     * subscriber reads it so the start actions fire once.
     */
    private DownloadBean downloadBean;
    /**
     * Static, so it is shared by every caller; startDownload posts the badge event through it and
     * unregisterRxBus clears it.
     */
    private static RxManager rxManager = new RxManager();
    /**
     * Reused while non-null; every button, and dismissal, sets it back to null, so the next show
     * builds a dialog on the current context.
     */
    private UpgradeDialog upgradeDialog;
    /**
     * Replaced on each requestUpgradeInfo call, so only the latest ResponseCallback receives
     * hot-update tasks.
     */
    private UpgradeHandler upgradeHandler;
    /**
     * Replaced by each dispatchUpgrade call; sendUpgradeResult always posts to whichever handler
     * is current.
     */
    private UpgradeResultHandler resultHandler;
    /**
     * Explains the storage request before the first system prompt; built lazily and cleared by
     * getInstance when the context changes.
     */
    private CommonTipDialog storageTipDialog;

    /**
     * 权限被用户拒绝
     */
    private CommonTipDialog storageDenyDialog;

    private static UpgradeManager instance;
    /**
     * Static and overwritten on every getInstance call, so all dialogs, toasts and permission
     * requests use whichever context was passed last.
     */
    private static Context context;

    /**
     * The context is stored before the instance exists, so even the first call leaves a usable
     * context; the instance itself is created once, under the class lock.
     */
    public static UpgradeManager getInstance(Context con) {
        // Dialogs made for an earlier context (its activity may be gone) are made again for this one.
        if (instance != null && context != con) {
            instance.storageTipDialog = null;
            instance.storageDenyDialog = null;
            instance.upgradeDialog = null;
        }
        context = con;
        if (instance == null) {
            synchronized (UpgradeManager.class) {
                if (instance == null) {
                    instance = new UpgradeManager();
                }
            }
        }
        return instance;
    }

    private UpgradeManager() {

    }

    /**
     * Only hot-update tasks that the server has cleared ever reach the ResponseCallback, so only
     * those are patched here; full updates end inside UpgradeHandler's permission and download
     * flow. Each patch result is reported to the server first and then logged by its isSuccess
     * value, 0 or 1.
     */
    public void checkUpgrade(boolean autoUpgrade, final VersionCheckCallback callback) {
        requestUpgradeInfo(autoUpgrade, callback, new ResponseCallback() {
            @Override
            public void onResponse(UpdateTaskBean task) {
                if (task != null) {
                    LogUtils.loge("START_UPDATE" + task.getFileUrl());
                    dispatchUpgrade(task, new UpgradeListener() {
                        @Override
                        public void onUpgrade(UpdateTaskBean result) {
                            LogUtils.logi("onUpgrade......." + result.getIsSuccess());
                            reportUpdate(result);
                            switch (result.getIsSuccess()) {
                                case 0:
                                    LogUtils.loge("hot upgrade fail");
                                    break;
                                case 1:
                                    LogUtils.loge("hot upgrade success");
                                    break;
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * 检查更新
     *
     * @param autoUpgrade
     * @param callback
     * @param responseCallback
     */
    public void requestUpgradeInfo(final boolean autoUpgrade, final VersionCheckCallback callback, ResponseCallback responseCallback) {
        // Handler() binds to the looper of the calling thread, so this method must be called on a
        // thread that has one, and the task messages are handled there.
        upgradeHandler = new UpgradeHandler(responseCallback);
        Api.getDefault(HostType.RELEASE_HOST)
                .getUpdateTaskWebData(Api.CACHE_CONTROL_AGE, 86400)
                .compose(RxSchedulers.<UpdateTaskBean>io_main())
                .subscribeWith(new RxSubscriber<UpdateTaskBean>(context, false) {
                    @Override
                    protected void _onNext(UpdateTaskBean upgradeInfo) {
                        handleResponse(upgradeInfo);
                    }

                    @Override
                    protected void onStart() {
                        super.onStart();
                    }

                    protected void handleResponse(final UpdateTaskBean upgradeInfo) {
                        // A null body or task ID 0 means there is no update: the callback hears
                        // false, and the toast appears only for a check the user started, so
                        // automatic checks stay silent.
                        if (upgradeInfo == null || upgradeInfo.getTaskID() == 0) { // 检测更新不成功
                            if (null != callback) {
                                callback.haveNewVersion(false);
                            }
                            if (!autoUpgrade) {
                                ToastUitl.showShort(context.getString(R.string.current_is_new_version));
                            }
                            return;
                        }
                        // Stored on the task so that handleUpgradeCheck can later pick the
                        // automatic or the manual path.
                        upgradeInfo.setAutoUpgrade(autoUpgrade);
                        // Type 1 patches in place and type 2 downloads a full APK; any other value
                        // does nothing, and then the callback is never called.
                        switch (upgradeInfo.getUpgradeType()) {
                            case 1:
                                LogUtils.loge("requestUpgradeInfo HOT_UPDATE HOT_UPDATE");
                                // Off Wi-Fi a hot-update task is dropped without notice, and no
                                // callback is made for it either way.
                                if (NetWorkUtils.isWifi(context)) {
                                    Message.obtain(upgradeHandler, HOT_UPDATE_WHAT, upgradeInfo).sendToTarget();
                                }
                                break;
                            case 2:
                                if (null != callback) {
                                    callback.haveNewVersion(true);
                                }
                                LogUtils.loge("requestUpgradeInfo COMPLETE_UPDATE COMPLETE_UPDATE");
                                Message.obtain(upgradeHandler, COMPLETE_UPDATE_WHAT, upgradeInfo).sendToTarget();
                                break;
                        }
                    }

                    @Override
                    public void onComplete() {
                        super.onComplete();
                    }


                    @Override
                    protected void _onError(String message) {
                        // A failed check is only logged; the callback receives neither true nor
                        // false.
                        LogUtils.loge("================_onError=================");
                    }
                });
    }


    /**
     * Receives the task after sendUpgradeResult has filled in isSuccess and takeSeconds.
     */
    private interface UpgradeListener {
        void onUpgrade(UpdateTaskBean result);
    }

    /**
     * Static, so it holds no reference to the manager; it only carries result messages to the
     * listener on its looper's thread.
     */
    private static class UpgradeResultHandler extends Handler {
        private UpgradeListener listener;

        public UpgradeResultHandler(UpgradeListener upgradeListener) {
            listener = upgradeListener;
        }

        @Override
        public void handleMessage(Message msg) {
            UpdateTaskBean result = (UpdateTaskBean) msg.obj;
            // A message without a task is ignored, so the listener never receives null.
            if (null == result) {
                return;
            }
            // Only the two result codes reach the listener; any other what value is dropped.
            switch (msg.what) {
                case UPGRADE_RESULT_WHAT:
                    break;
                case UPGRADE_RESULT_ALT_WHAT:
                    break;
                default:
                    return;
            }
            listener.onUpgrade(result);
        }
    }

    private interface ResponseCallback {
        void onResponse(UpdateTaskBean upgradeInfo);
    }

    /**
     * 热升级：下载 Patch.zip，校验 MD5，解压，把其中的 lib<包名>.so 交给插件框架升级；结果经 resultHandler 回调
     */
    private void dispatchUpgrade(final UpdateTaskBean task, UpgradeListener listener) {
        // Built here, on the thread that delivered the server's go-ahead, which the observer moves
        // to the main thread; the listener therefore runs there as well.
        resultHandler = new UpgradeResultHandler(listener);
        final String dir = FileUtils.getDir(FileUtils.FileDirType.BASE_PATH + "patch" + File.separator);
        // Start time for takeSeconds, which covers both the download and the applying of the
        // patch.
        final long start = System.currentTimeMillis();
        // Saved as Patch.zip in the patch directory; the completion action reopens the file under
        // that same name and directory.
        DownloadBean bean = new DownloadBean.Builder(task.getFileUrl())
                .setSaveName("Patch.zip")
                .setSavePath(dir)
                .setMD5(task.getMd5())
                .setSource("source_for_hot_upgrade")
                .build();
        // Progress events are ignored, and only an error or completion acts. observeOn(io) runs
        // applyPatch, with its hashing, unzipping and copying, off the main thread, and the result
        // then returns through the handler.
        RxDownloadProvider.getRxDownLoad().download(bean)
                .observeOn(Schedulers.io())
                .subscribe(new Consumer<DownloadStatus>() {
                    @Override
                    public void accept(DownloadStatus status) throws Exception {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.loge("patch download fail " + throwable.getMessage());
                        sendUpgradeResult(task, false, start);
                    }
                }, new Action() {
                    @Override
                    public void run() throws Exception {
                        sendUpgradeResult(task, applyPatch(task, new File(dir, "Patch.zip"), dir), start);
                    }
                });
    }

    private boolean applyPatch(UpdateTaskBean task, File zip, String dir) {
        try {
            // An empty expected MD5 counts as a failure. Otherwise the computed hash is compared
            // without regard to case, so "ABCD..." matches "abcd...".
            if (TextUtils.isEmpty(task.getMd5()) || !task.getMd5().equalsIgnoreCase(MD5Util.getFileMD5String(zip))) {
                LogUtils.loge("patch md5 mismatch");
                return false;
            }
            // Starts as true, so a zip with no matching .so entries, or a task whose isDiffSo is
            // not 2, reports success.
            boolean ok = true;
            // Extracts into the same directory as Patch.zip and walks every extracted path.
            for (String path : ZipUtils.upZipFileToPaths(zip, dir)) {
                String name = new File(path).getName();
                // 2：完整的 so，按 lib<包名，点换成下划线>.so 找到插件
                if (task.getIsDiffSo() == 2 && name.startsWith("lib") && name.endsWith(".so")) {
                    // The bundle name is the file name without "lib" and ".so", with underscores
                    // turned into dots: "libcom_seldeno_app_main.so" becomes
                    // "com_seldeno_app_main" and then "com.seldeno.app.main".
                    Bundle bundle = Small.getBundle(name.substring(3, name.length() - 3).replace('_', '.'));
                    InputStream in = new FileInputStream(path);
                    // Copies the extracted library over the bundle's patch file before asking the
                    // bundle to upgrade from it.
                    OutputStream out = new FileOutputStream(bundle.getPatchFile());
                    byte[] buffer = new byte[8192];
                    for (int n; (n = in.read(buffer)) != -1; ) {
                        out.write(buffer, 0, n);
                    }
                    in.close();
                    out.close();
                    // Every matching bundle is still attempted, but a single false upgrade makes
                    // the whole result false.
                    ok &= bundle.upgrade();
                }
            }
            return ok;
        } catch (IOException e) {
            LogUtils.loge("patch fail " + e.getMessage());
            return false;
        }
    }

    /**
     * Marks the task 1 or 0 and records the elapsed time in whole seconds, rounded down: 2500 ms
     * gives 2. The handler then hands the task to the listener on its own thread.
     */
    private void sendUpgradeResult(UpdateTaskBean task, boolean success, long start) {
        task.setIsSuccess(success ? 1 : 0);
        task.setTakeSeconds((int) ((System.currentTimeMillis() - start) / 1000));
        Message.obtain(resultHandler, success ? UPGRADE_RESULT_WHAT : UPGRADE_RESULT_ALT_WHAT, task).sendToTarget();
    }

    private void reportUpdate(UpdateTaskBean result) {
        LogUtils.logd("reportUpdate -->开始上报" + " TaskID:" + result.getTaskID() + ",OldVersion:" + result.getOldVersion() + ",toVersion:" + result.getVersionCode()
                + "RetryTimes:" + result.getRetryTimes() + "IsSuccess:" + result.getIsSuccess());
        // Sends the task ID, old version, version name, success flag, retry count and seconds. A
        // status of 200 counts as accepted; either outcome is only logged and never retried.
        Api.getDefault(HostType.RELEASE_HOST)
                .updateReport(Api.CACHE_CONTROL_AGE, result.getTaskID(), result.getOldVersion(), result.getVersionName(),
                        result.getIsSuccess(), result.getRetryTimes(), result.getTakeSeconds()).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(new Consumer<BaseResponseInfo>() {
            @Override
            public void accept(BaseResponseInfo response) throws Exception {
                LogUtils.logd("热升级上报-->" + response.getStatus());
                if (response.getStatus()==200) {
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

    /**
     * Non-static because it calls recordRetryCount and completeUpdateDownload on the manager.
     */
    private class UpgradeHandler extends Handler {
        private ResponseCallback callback;

        public UpgradeHandler(ResponseCallback responseCallback) {
            callback = responseCallback;
        }

        @Override
        public void handleMessage(Message msg) {
            final UpdateTaskBean task = (UpdateTaskBean) msg.obj;
            switch (msg.what) {
                case HOT_UPDATE_WHAT:
                    if (task != null) {
                        // The count is stored before the server is asked, so every attempt raises
                        // it, including attempts the server then refuses.
                        final Map<Integer, Integer> retryMap = recordRetryCount(task);
                        LogUtils.loge(task.getTaskID() + "UPDATE..=" + retryMap.get(task.getTaskID()));
                        // The server gets the task ID and the retry count, and only a non-zero
                        // canUpgrade in its reply lets the patch go on.
                        Api.getDefault(HostType.RELEASE_HOST)
                                .getUpdateReadyTaskTaskWebData(Api.CACHE_CONTROL_AGE, task.getTaskID(), retryMap.get(task.getTaskID()))
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(new Observer<UpdateTaskBean>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {
                                    }

                                    @Override
                                    public void onNext(UpdateTaskBean result) {
                                        LogUtils.logi("CanUpgrade..=" + result.getCanUpgrade());
                                        if (result != null && result.getCanUpgrade() != 0) {
                                            // These two values are stamped on the original task,
                                            // not on the reply, because reportUpdate later sends
                                            // them with it.
                                            task.setOldVersion(BaseHttpParamUtils.getAppVersionName());
                                            task.setRetryTimes(retryMap.get(task.getTaskID()));
                                            callback.onResponse(task);
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {
                                        // A failed readiness check is only logged; no patch runs
                                        // and nothing is reported.
                                        LogUtils.loge(e.getMessage());
                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                });
                    }
                    break;
                // Full updates go into the permission flow and never through the retry count.
                case COMPLETE_UPDATE_WHAT:
                    if (task != null) {
                        completeUpdateDownload(task);
                    }
                    break;
            }
        }
    }

    /**
     * Reads the stored JSON map and returns the previous count plus one if this task ID is there,
     * or 0 otherwise. It stores back a map holding only this task: stored {"7":2} with task 7
     * gives {"7":3}, and with task 8 gives {"8":0}.
     */
    private Map<Integer, Integer> recordRetryCount(UpdateTaskBean task) {

        String old = PrefsUtil.getInstance().getString("updata_task_retry_key");
        Map<Integer, Integer> resultMap = new HashMap<>();
        int times;
        //如果以前没配置过
        if (!TextUtils.isEmpty(old)) {
            Map<Integer, Integer> map = JsonUtils.fromJson(old, new TypeToken<HashMap<Integer, Integer>>() {
            });
            if (map != null && map.size() > 0) {
                if (map.containsKey(task.getTaskID())) {
                    times = map.get(task.getTaskID()) + 1;
                } else {
                    times = 0;
                }
            } else {
                times = 0;
            }
        } else {
            times = 0;
        }

        resultMap.put(task.getTaskID(), times);
        String content = JsonUtils.toJson(resultMap);

        PrefsUtil.getInstance().putString("updata_task_retry_key", content);
        LogUtils.loge(content);

        return resultMap;
    }

    /**
     * 完全更新下载
     *
     * @param task
     */
    private void completeUpdateDownload(UpdateTaskBean task) {
        // Below Android M, storage is granted at install, so the check goes straight to
        // handleUpgradeCheck. From M on, the explanation dialog appears until the system prompt
        // has been answered once; after that, the system prompt is requested directly.
        LogUtils.logd("completeUpdateDownload");
        if (task != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                //判断用户是否拒绝过或以前没有出现系统请求权限 若被拒绝或第一次才提示申请请求系统权限的原因
                if (PrefsUtil.getInstance().getBoolean("SP_HAD_REQUEST_STORAGE_PERMISSIONS", false)) {
                    requestStoragePermission(task);
                } else {
                    if (storageTipDialog == null) {
                        storageTipDialog = new CommonTipDialog(context);
                    }
                    // Two buttons: confirm goes on to the system prompt, and cancel opens the
                    // denial notice instead.
                    storageTipDialog.setSingleButton(false);
                    storageTipDialog.setContentText("\u5c06\u8981\u68c0\u67e5\u7248\u672c\u5347\u7ea7,\u6b64\u8fc7\u7a0b\u9700\u7533\u8bf7\u5b58\u50a8\u6743\u9650,\u4e3a\u4e86\u66f4\u597d\u7684\u4f53\u9a8c,\u8bf7\u5141\u8bb8\u8bbf\u95ee\u6b64\u6743\u9650");
                    storageTipDialog.show();
                    storageTipDialog.setOnDialogButtonsClickListener(new CommonTipDialog.OnDialogButtonsClickListener() {
                        @Override
                        public void onCancelClick(View view) {
                            if (storageDenyDialog == null) {
                                storageDenyDialog = new CommonTipDialog(context);
                            }
                            // One button only; its listener does nothing further, so declining
                            // ends this update attempt.
                            storageDenyDialog.setSingleButton(true);
                            storageDenyDialog.setContentText("\u4f60\u5df2\u62d2\u7edd\u5b58\u50a8\u6743\u9650,\u5982\u9700\u6253\u5f00\u8bf7\u5230\u624b\u673a\u7cfb\u7edf\u8bbe\u7f6e-\u6743\u9650\u7ba1\u7406-\u5b58\u50a8\u4e2d\u8bbe\u7f6e");
                            storageDenyDialog.show();
                            storageDenyDialog.setOnSingleConfirmButtonClickListener(new CommonTipDialog.OnDialogSingleConfirmButtonClickListener() {
                                @Override
                                public void onConfirmClick(View view) {
                                }
                            });
                        }

                        @Override
                        public void onConfirmClick(View view) {
                            requestStoragePermission(task);
                        }
                    });
                }
            } else {
                handleUpgradeCheck(task);
            }
        }
    }

    /**
     * 检查读写权限
     *
     * @param task
     */
    private void requestStoragePermission(UpdateTaskBean task) {
        // The flag is saved whatever the answer, so the explanation dialog is never shown again
        // after the first reply. Only a grant moves on to the upgrade check.
        RxPermissions.getInstance(context).request("android.permission.WRITE_EXTERNAL_STORAGE")
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        PrefsUtil.getInstance().putBoolean("SP_HAD_REQUEST_STORAGE_PERMISSIONS", true);
                        if (granted) {
                            LogUtils.loge("checkUpgrade --> have permissions toCheckUpgrade");
                            handleUpgradeCheck(task);
                        } else {
                            LogUtils.loge("checkUpgrade --> have no permissions");
                            ToastUitl.showShort("如需更新版本,请先到系统设置中打开存储权限");
                        }
                    }
                }).subscribe();
    }

    /**
     * 具体检查类型
     *
     * @param task
     */
    private void handleUpgradeCheck(UpdateTaskBean task) {
        // Reads the flag set in requestUpgradeInfo: an automatic check goes the silent way, and a
        // check the user started goes the way with dialogs.
        if (task.isAutoUpgrade()) {
            autoUpgrade(task);
        } else {
            manualUpgrade(task);
        }
    }

    /**
     * 半控升级(用户手动点击的)
     */
    private void manualUpgrade(UpdateTaskBean task) {
        // The download directory is checked for files named after the package. With package
        // "com.seldeno.next", "com.seldeno.next.temp" means a download is running,
        // "com.seldeno.next.apk" means one has finished and is verified, and with neither file a
        // download dialog is offered.
        try {
            String filePath = FileUtils.getDir(FileUtils.FileDirType.DOWNLOAD);
            if (!TextUtils.isEmpty(filePath)) {
                // The ".temp" name matches the save name set in startDownload, so its existence
                // marks an unfinished download.
                final File tempFile = new File(filePath.concat(ContextUtils.getPackageName()).concat(".temp"));
                //没下载完成
                if (tempFile.exists()) {
                    ToastUitl.showShort("正在下载");
                } else {
                    final File apkFile = new File(filePath.concat(ContextUtils.getPackageName()).concat(".apk"));
                    if (apkFile.exists()) {
                        verifyAndInstall(task, apkFile, filePath, task.isAutoUpgrade());
                    } else {
                        showDownloadDialog(task, filePath);
                    }
                }
            }
        } catch (Exception e) {
            ;
        }
    }

    /**
     * 自动下载（用户没有要求操作的，wifi下）
     *
     * @param task
     */
    private void autoUpgrade(UpdateTaskBean task) {
        // Does the same file checks without any dialog or toast: a running download is left alone,
        // and a new one starts only on Wi-Fi.
        try {
            String filePath = FileUtils.getDir(FileUtils.FileDirType.DOWNLOAD);
            if (!TextUtils.isEmpty(filePath)) {
                final File tempFile = new File(filePath.concat(ContextUtils.getPackageName()).concat(".temp"));
                //没下载完成
                if (tempFile.exists()) {

                } else {
                    final File apkFile = new File(filePath.concat(ContextUtils.getPackageName()).concat(".apk"));
                    if (apkFile.exists()) {
                        verifyAndInstall(task, apkFile, filePath, task.isAutoUpgrade());
                    } else {
                        //不存在 是否 wifi 下载
                        if (NetWorkUtils.isWifi(context)) {
                            // false turns off auto-install for this background download.
                            startDownload(task, filePath, false);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 开始下载
     *
     * @param task
     * @param filePath
     * @param isShowProgress
     */
    private void startDownload(final UpdateTaskBean task, String filePath, boolean isShowProgress) {
        // Fills in default source and class-code values when the server left them empty, and falls
        // back to a fixed package name when the real one is empty.
        if (TextUtils.isEmpty(task.getSource())) {
            task.setSource("local");
        }
        if (TextUtils.isEmpty(task.getClassCode())) {
            task.setClassCode("update_App");
        }
        LogUtils.loge("upgrade --> UIUtil.getPackageName():" + ContextUtils.getPackageName());
        String packName = TextUtils.isEmpty(ContextUtils.getPackageName()) ? "com.seldeno.next" : ContextUtils.getPackageName();
        downloadBean = new DownloadBean.Builder(task.getFileUrl())
                .setSavePath(filePath)
                .setAppName(context.getResources().getString(R.string.app_name))
                .setPackName(packName)
                .setSaveName(packName.concat(".temp"))
                .setMD5(task.getMd5())
                .setAppReportInterface(DownloadReporter.getInstance(context))
                .setVersionName(task.getVersionName())
                .setVersionCode(task.getVersionCode())
                .setSource(task.getSource())
                .setClassCode(task.getClassCode())
                .setAutoInstall(isShowProgress)     //是否自定安装
                .setContent(task.getContent())
                .build();

        // The permission is requested again here. A denial throws inside doOnNext, which ends the
        // stream in the error consumer before any download starts.
        RxPermissions.getInstance(context).request("android.permission.WRITE_EXTERNAL_STORAGE")
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        if (!aBoolean) {
                            throw new RuntimeException("no permission");
                        }
                    }
                })
                .compose((RxDownloadProvider.getRxDownLoad()).transformService(downloadBean))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        // The subscriber may get many events for one download; this guard makes
                        // the toast, badge flag, bus post and start report happen only once per
                        // bean.
                        if (!downloadBean.isStartDownloaded()) {
                            if (!task.isAutoUpgrade()) {
                                ToastUitl.showShort(context.getString(R.string.now_is_downloading));
                            }
                            downloadBean.setStartDownloaded(true);
                            PrefsUtil.getInstance().putBoolean("show_add_download_badge", true);
                            // The badge event is posted only for downloads the user started,
                            // although the stored badge flag is set for both kinds.
                            if (!task.isAutoUpgrade()) {
                                rxManager.post("RX_BUS_MINE_NEW_VERSION_DOWNLOAD_BADGE", "");
                            }
                            DownloadReporter.getInstance(context).startDownloadReport(downloadBean.getSource(), downloadBean.getPackName(), downloadBean.getAppName(),
                                    downloadBean.getClassCode(), 0.0);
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


    /**
     * 下载完弹框提示
     *
     * @param message
     * @param versionName
     * @param apkPath
     */
    public void showUpgradeDialog(String message, String versionName, final String apkPath) {
        // Public, so it can be called with a finished APK path from elsewhere. It reuses any open
        // dialog and installs the APK from apkPath when confirmed.
        if (upgradeDialog == null) {
            upgradeDialog = new UpgradeDialog(context);
        }
        context.getResources().getString(R.string.upgrade_tip_message);
        upgradeDialog.setUpgradeText(message, versionName);
        upgradeDialog.show();
        upgradeDialog.setOnDialogButtonsClickListener(new UpgradeDialog.UpgradeDialogListener() {
            @Override
            public void onCancelClick(View view) {
                upgradeDialog = null;
                LogUtils.loge("!!onCancelClick");
            }

            @Override
            public void onConfirmClick(View view) {
                LogUtils.loge("!!onConfirmClick");
                // The field is cleared after the install call, so a later check builds a fresh
                // dialog.
                Utils.installApkByFileName(context, apkPath);
                upgradeDialog = null;
            }
        });
        upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                upgradeDialog = null;
            }
        });
    }

    /**
     * 显示下载框
     *
     * @param task
     * @param filePath
     */
    public void showDownloadDialog(final UpdateTaskBean task, final String filePath) {
        // Shows the server's notes and version name; confirming starts a download that shows
        // progress and installs itself.
        if (upgradeDialog == null) {
            upgradeDialog = new UpgradeDialog(context);
        }
        context.getResources().getString(R.string.upgrade_tip_message);
        upgradeDialog.setUpgradeText(task.getContent(), task.getVersionName());
        upgradeDialog.show();
        upgradeDialog.setOnDialogButtonsClickListener(new UpgradeDialog.UpgradeDialogListener() {
            @Override
            public void onCancelClick(View view) {
                upgradeDialog = null;
            }

            @Override
            public void onConfirmClick(View view) {
                startDownload(task, filePath, true);
                upgradeDialog = null;
            }
        });
        upgradeDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

            @Override
            public void onDismiss(DialogInterface dialog) {
                upgradeDialog = null;
            }
        });
    }

    /**
     * 校验md5
     *
     * @param task
     * @param apkFile
     * @param filePath
     * @param isAuto
     */
    private void verifyAndInstall(final UpdateTaskBean task, File apkFile, final String filePath, final boolean isAuto) {
        // Shows the install dialog only for an APK whose MD5 matches, compared without regard to
        // case. Any other result removes the download through the downloader. A manual check then
        // starts a fresh download, while an automatic one does not restart it here.
        try {
            LogUtils.loge("bean.getMd5():" + task.getMd5() + ",MD5Util.getFileMD5String(file):" + MD5Util.getFileMD5String(apkFile));
            // An empty expected MD5, or a file that cannot be hashed, falls to the delete branch.
            if (!TextUtils.isEmpty(task.getMd5()) && MD5Util.getFileMD5String(apkFile) != null && MD5Util.getFileMD5String(apkFile).equalsIgnoreCase(task.getMd5())) {
                LogUtils.loge("md5 校验通过");
                showUpgradeDialog(task.getContent(), task.getVersionName(), filePath.concat(ContextUtils.getPackageName()).concat(".apk"));
            } else {
                RxDownloadProvider.getRxDownLoad().deleteServiceDownload(task.getFileUrl(), true).subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        if (!isAuto) {
                            LogUtils.loge("!isAutoUpgrade --> 再次点击重新下载");
                            startDownload(task, filePath, true);
                        }
                    }
                });
            }
        } catch (Exception e) {
            // An exception also clears the dialog field, and a local APK at the fixed package path
            // is deleted.
            ToastUitl.showShort("md5校验失败");
            RxDownloadProvider.getRxDownLoad().deleteServiceDownload(task.getFileUrl(), false).subscribe();
            //如果失败就删除
            File localApk = new File(filePath.concat("com.seldeno.next").concat(".apk"));
            if (localApk.isFile() && localApk.exists()) {
                localApk.delete();
                LogUtils.loge("catch --> md5 校验失败 删除本地文件");
            }
            upgradeDialog = null;
        }
    }

    /**
     * 解绑rxbus
     */
    public void unregisterRxBus() {
        // Clears the static manager shared by all callers, so posts made after this depend on what
        // the manager does once cleared.
        rxManager.clear();
    }

    /**
     * Hears false when no task exists and true for a full update; hot-update tasks and failed
     * checks never call it.
     */
    public interface VersionCheckCallback {
        void haveNewVersion(boolean haveNewVersion);
    }
}
