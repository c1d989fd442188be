/*
 * Reports each stage of an app download's life cycle to the server through one request, tagged
 * with a numeric type and, for finished files, the file's MD5. It is a lazily created singleton
 * that keeps the most recent Context passed to getInstance and uses it to launch installers and
 * the upgrade dialog. Before installing, completeToInstall checks the APK against the server's MD5
 * and deletes the download on mismatch. For this app's own package, the APK is read from a fixed
 * path in the download directory instead of from the download's save name.
 */
package com.seldeno.next.download;

import android.content.Context;
import android.text.TextUtils;

import com.seldeno.next.UpgradeManager;
import com.seldeno.next.api.Api;
import com.seldeno.next.api.HostType;
import com.seldeno.next.bean.BaseResponseInfo;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.MD5Util;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.function.AppReportInterface;
import com.seldeno.next.rxdownload.function.Utils;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.FileUtils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;

public class DownloadReporter implements AppReportInterface {
    /**
     * Replaced on every getInstance call, so the Context from the last caller is the one used for
     * installs and the upgrade dialog.
     */
    private static Context appContext;

    private static DownloadReporter instance = null;

    private DownloadReporter() {

    }

    /**
     * The null test is repeated inside the synchronized block so that two threads racing past the
     * first test cannot both construct an instance.
     */
    public static DownloadReporter getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            synchronized (DownloadReporter.class) {
                if (instance == null) {
                    instance = new DownloadReporter();
                }
            }
        }
        return instance;
    }

    @Override
    public void startDownloadReport(String source, String packName, String appName, String classCode, double size) {
        // The size argument is not sent; the start report carries an empty MD5 and type 0.
        reportStatus(source, packName, appName, classCode, "", 0);
    }

    @Override
    public void completeDownloadReport(String source, String packName, String appName, String classCode, double size,String saveName) {
        // Downloads whose class code is WEB_APP_CODE send no completion report at all.
        if (!"WEB_APP_CODE".equals(classCode)){
            String MD5 = "";
            // Only the first real file for this save name is hashed. If it is missing or hashing
            // throws, the report still goes out, with an empty MD5 and type 1.
            File file = RxDownloadProvider.getRxDownLoad().getRealFiles(saveName)[0];
            try {
                if (file.exists()) {
                    MD5 = MD5Util.getFileMD5String(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            reportStatus(source, packName, appName, classCode, MD5, 1);
        }
    }

    @Override
    public void installReport(String source, String packName, String appName, String classCode) {
        // Install report, type 2. It is also sent by completeToInstall just before the installer
        // is launched.
        reportStatus(source, packName, appName, classCode, "", 2);
    }

    @Override
    public void openReport(String source, String packName, String appName, String classCode) {
        reportStatus(source, packName, appName, classCode, "", 3);
    }

    @Override
    public void completeInstallReport(String source, String packName, String appName, String classCode,String saveName) {
        String MD5 = "";
        // With an empty save name, hashing is skipped and the type 4 report carries an empty MD5.
        if (!TextUtils.isEmpty(saveName)){
            File file = null;
            try {
                file = RxDownloadProvider.getRxDownLoad().getRealFiles(saveName)[0];
                if (file.exists()) {
                    MD5 = MD5Util.getFileMD5String(file);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        reportStatus(source, packName, appName, classCode, MD5, 4);
    }

    @Override
    public void uninstallReport(String source, String packName, String appName, String classCode){
        reportStatus(source, packName, appName, classCode, "", 8);
    }

    /**
     * Shared sender for every report. It issues one appReport request to the release host on an IO
     * thread and delivers the result on the main thread. Success is only logged when the status is
     * 200, and errors are only logged, with no retry.
     */
    private void reportStatus(String source, String packName, String appName, String classCode, String md5, int type) {
        LogUtils.logd("reportDownload -->开始上报 appName:" + appName+",type:"+type+",source:"+source+"packName:"+packName);
        Api.getDefault(HostType.RELEASE_HOST).appReport(Api.CACHE_CONTROL_AGE, source, packName, appName, classCode, md5, type,"").compose(RxSchedulers.io_main()).subscribe(new RxSubscriber(ContextUtils.getContext(), false) {
            @Override
            protected void _onNext(Object response) {
              handleReportResult((BaseResponseInfo) response);
            }

            protected void handleReportResult(BaseResponseInfo response) {
                if (response.getStatus() == 200){
                    LogUtils.logd("上报成功-->"+"appName:"+appName+"type:"+type);
                }
            }

            @Override
            protected void _onError(String message) {
                LogUtils.loge(message);
            }
        });

    }

    @Override
    public void completeToInstall(String source, String packName, String appName, String classCode,String saveName,String netMd5) {
        try {
            File file = null;

            // This app's own package always uses the fixed download-dir + package + .apk path, the
            // same path the installer and the upgrade dialog use. Other apps use the first real
            // file of their save name.
            if (ContextUtils.getPackageName().equals(packName)){
                file = new File(FileUtils.getDir(FileUtils.FileDirType.DOWNLOAD).concat(ContextUtils.getPackageName()).concat(".apk"));
            } else {
                file = RxDownloadProvider.getRxDownLoad().getRealFiles(saveName)[0];
            }
            // An empty server MD5 skips verification. Otherwise the comparison ignores case, so an
            // upper-case server hash still matches a lower-case local one.
            if (file.exists() && (TextUtils.isEmpty(netMd5) || netMd5.equalsIgnoreCase(MD5Util.getFileMD5String(file)))) {
                // The install report goes out before the installer starts, so it records the
                // attempt rather than a finished install.
                installReport(source, packName, appName, classCode);
                if (ContextUtils.getPackageName().equals(packName)){
                    Utils.installApkByFileName(appContext,FileUtils.getDir(FileUtils.FileDirType.DOWNLOAD).concat(ContextUtils.getPackageName()).concat(".apk"));
                } else {
                    Utils.installApk(appContext,saveName);
                }
            } else {
                LogUtils.logd("APP_FILE_MD5:"+MD5Util.getFileMD5String(file));
                LogUtils.logd("NET_BACK_MD5:"+netMd5);
                LogUtils.logd("MD5校验失败");
                // A missing file and a hash mismatch both end here, and the download is removed so
                // the user has to fetch it again.
                deleteAfterMd5Failure(saveName);
            }
        } catch (IOException e) {
            // A read failure while hashing is treated like a mismatch and also deletes the
            // download.
            deleteAfterMd5Failure(saveName);
        }
    }

    private void deleteAfterMd5Failure(String saveName) {
        // Each emitted value logs the failure and shows a toast asking the user to download again;
        // errors are only logged.
        RxDownloadProvider.getRxDownLoad().deleteServiceDownload(saveName, true).subscribe(new Observer<Object>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                LogUtils.logd("md5VerifyFailCallback  accept  Object 下载失败");
                ToastUitl.showShort("MD5校验失败,请重新下载");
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

    @Override
    public void completeToShowInstallDialog(DownloadBean bean) {
        // Acts only when the bean is for this app's own package, passing the release notes, the
        // version name and the fixed APK path to the dialog. Beans for other apps are ignored.
        if (null !=bean && !TextUtils.isEmpty(bean.getPackName()) && bean.getPackName().equals(ContextUtils.getPackageName())){//为自更新
            LogUtils.loge("content:"+bean.getContent()+"md5:"+bean.getMD5());
            UpgradeManager.getInstance(appContext).showUpgradeDialog(bean.getContent(),bean.getVersionName(),FileUtils.getDir(FileUtils.FileDirType.DOWNLOAD).concat(ContextUtils.getPackageName()).concat(".apk"));
        }
    }
}
