/*
 * Sends app lifecycle events to the home server. Each public report method passes the app's
 * source, package, name and class code to sendAppReport with its own ApiConstants type, and
 * sendAppReport makes one appReport request and only logs the outcome. completeToInstall runs
 * before installation: it checks the downloaded file and its MD5, then either sends the install
 * report and starts the installer or deletes the download and shows a toast. The class is a lazily
 * created singleton, and it is also the AppReportInterface attached to download beans.
 */
package com.seldeno.next.app.home.download;

import android.content.Context;
import android.text.TextUtils;

import com.seldeno.next.app.home.api.Api;
import com.seldeno.next.app.home.api.ApiConstants;
import com.seldeno.next.bean.BaseResponseInfo;
import com.seldeno.next.app.home.util.AppContextUtils;
import com.seldeno.next.common.baserx.RxSchedulers;
import com.seldeno.next.common.baserx.RxSubscriber;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.MD5Util;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.rxdownload.RxDownload;
import com.seldeno.next.rxdownload.function.AppReportInterface;
import com.seldeno.next.rxdownload.function.Utils;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.IOException;

/**
 * app 上报工具类
 */
public class AppReporter implements AppReportInterface {
    //使用单例模式
    private static Context appContext;
    /**
     * Created once; the constructor is private, so getInstance is the only way to obtain it.
     */
    private static AppReporter instance = null;

    /**
     * Every call replaces appContext, even after the instance exists, so completeToInstall
     * installs with the context from the most recent caller. Double-checked locking creates the
     * instance on the first call only.
     */
    public static AppReporter getInstance(Context context) {
        appContext = context;
        if (instance == null) {
            synchronized (AppReporter.class) {
                if (instance == null) {
                    instance = new AppReporter();
                }
            }
        }
        return instance;
    }

    private AppReporter(){}

    //开始下载上报
    @Override
    public void startDownloadReport(String source, String packName, String name, String classCode) {
        sendAppReport(source, packName, name, classCode, ApiConstants.REPORT_START);
    }
     //下载完成上报
    @Override
    public void completeDownloadReport(String source, String packName, String name, String classCode) {
        sendAppReport(source, packName, name, classCode, ApiConstants.REPORT_COMPLETE_DOWNLOAD);

    }

     //安装点击上报
    @Override
    public void installReport(String source, String packName, String name, String classCode) {
        sendAppReport(source, packName, name, classCode, ApiConstants.REPORT_INSTALL);

    }
     //打开点击上报
    @Override
    public void openReport(String source, String packName, String name, String classCode) {
        sendAppReport(source, packName, name, classCode, ApiConstants.REPORT_OPEN);

    }
     //安装完成上报
    @Override
    public void completeInstallReport(String source, String packName, String name, String classCode) {
        sendAppReport(source, packName, name, classCode, ApiConstants.REPORT_FINISH_INSTALL);
    }
    //卸载
    @Override
    public void uninstallReport(String source, String packName, String appName, String classCode) {
        sendAppReport(source, packName, appName, classCode
                , ApiConstants.REPORT_UNINSTALL);
    }

    /**
     * 通过 http 地址上报相应事件
     */
    private void sendAppReport(String app_source, String app_package, String app_name, String app_ad_class, int type) {
        LogUtils.logd("reportDownload -->开始上报 appName:" + app_name + ",type:" + type + ",source:" + app_source);
        // The request is composed with RxSchedulers.io_main and subscribed at once; nothing is
        // retried, and the last appReport argument is always the empty string.
        Api.getDefault(ApiConstants.HOME_HOST)
                .appReport(Api.CACHE_CONTROL_AGE, app_source, app_package, app_name, app_ad_class, type, "")
                .compose(RxSchedulers.<BaseResponseInfo>io_main())
                .subscribe(new RxSubscriber<BaseResponseInfo>(AppContextUtils.getContext(), false) {

                    @Override
                    protected void _onNext(BaseResponseInfo baseResponseInfo) {
                        handleResponse(baseResponseInfo);
                    }

                    protected void handleResponse(BaseResponseInfo baseResponseInfo) {
                        // Only status 200 is logged as success; any other status passes silently,
                        // and transport errors reach _onError, where they are only logged.
                        if (baseResponseInfo.getStatus() == 200) {
                            LogUtils.loge("上报成功-->appName:" + app_name + "type:" + type);
                        }
                    }

                    @Override
                    protected void _onError(String message) {
                        LogUtils.loge(message);
                    }
                });
    }


    /**
     * 校验下载文件的MD5，通过则上报并安装，否则删除该下载
     */
    public void completeToInstall(String source, String packName, String name, String classCode, String url, String md5) {
        try {
            RxDownload rxDownload = RxDownloadHolder.getRxDownLoad();
            // Only the first entry returned by getRealFiles is taken as the downloaded package.
            final File file = rxDownload.getRealFiles(url)[0];
            final String fileMd5 = file.exists() ? MD5Util.getFileMD5String(file) : null;
            // Decision example: a missing file always fails. An existing file with an empty
            // expected md5 installs without comparison. Expected "ABC1" against computed "abc1"
            // installs, since the comparison ignores case. Any other mismatch deletes the
            // download.
            if (!file.exists() ||
                    (!TextUtils.isEmpty(md5)
                            && (fileMd5 == null
                            || !fileMd5.equalsIgnoreCase(md5)))) {
                LogUtils.logd("APP_FILE_MD5:" + fileMd5);
                LogUtils.logd("MD5校验失败");
                handleVerifyFailure(url);
                return;
            }
            //安装点击上报
            installReport(source, packName, name, classCode);
            // Installs using appContext, whose value is whatever the latest getInstance call
            // supplied.
            Utils.installApk(appContext, url);
        } catch (IOException e) {
            // An IOException while hashing the file is handled the same as a failed check.
            handleVerifyFailure(url);
        }
    }

    private void handleVerifyFailure(String url) {
            // The true flag deletes the file with the record; the toast asking for a new download
            // appears only if the deletion emits an item, and errors are only logged.
            RxDownloadHolder.getRxDownLoad().deleteServiceDownload(url, true)
                    .subscribe(new Observer<Object>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Object object) {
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
}
