/*
 * Carries out the four download actions for the home module: start, pause, install and open.
 * Starting checks for a network and asks for confirmation on a non-Wi-Fi connection. It then
 * requests storage permission and hands the bean to the shared RxDownload service. Install and
 * open launch system intents. A first-time start, an install and a successful open each send an
 * AppReporter report.
 */
package com.seldeno.next.app.home.download;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Toast;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.util.AppContextUtils;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.download.DownloadOperations;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.CommonTipDialog;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * description: 下载控制器，用此类提供的方法来操作下载--开始，暂停，安装，打开
 */

public class DownloadOperator implements DownloadOperations {
    private Context context;
    /**
     * Created on the first non-Wi-Fi start and reused for later ones.
     */
    private CommonTipDialog tipDialog;//提示框

    public DownloadOperator(Context context) {
        this.context = context;
    }

    @Override
    public void startDownload(final DownloadBean downloadBean) {
        // Without a network only a toast is shown and nothing is downloaded.
        if (NetWorkUtils.hasNetwork(context)) {
            if (!NetWorkUtils.isWifi(context)) {
                if (tipDialog == null) {
                    tipDialog = new CommonTipDialog(context);
                }
                tipDialog.setContentText(context.getString(R.string.download_no_wifi_confirm));
                tipDialog.show();
                // The listener is set again on every call, so the reused dialog confirms the bean
                // from the latest call; cancel does nothing.
                tipDialog.setOnDialogButtonsClickListener(new CommonTipDialog.OnDialogButtonsClickListener() {
                    @Override
                    public void onConfirmClick(View view) {
                        startDownloadWithPermission(downloadBean);
                    }

                    @Override
                    public void onCancelClick(View view) {

                    }
                });
            } else {
                startDownloadWithPermission(downloadBean);
            }
        } else {
            ToastUitl.show("无网络", Toast.LENGTH_SHORT);
        }

    }

    private void startDownloadWithPermission(final DownloadBean downloadBean) {//请求权限
        //开始下载上报
        if (!downloadBean.isStartDownloaded()) {
            LogUtils.loge("to report start download!");
            AppReporter.getInstance(context).startDownloadReport(downloadBean.getSource()
                    , downloadBean.getPackName(), downloadBean.getAppName(), downloadBean.getClassCode());
        }

        RxPermissions.getInstance(context).request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean granted) throws Exception {
                        // Throwing here turns a denial into an error on the stream, which the
                        // error consumer below logs by its message.
                        if (!granted) {
                            throw new RuntimeException("no permission");
                        }
                    }
                })
                .compose(RxDownloadHolder.getRxDownLoad().transformService(downloadBean))
                .subscribe(new Consumer<Object>() {
                    // Items from the service are ignored; only errors are logged.
                    @Override
                    public void accept(Object o) throws Exception {

                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        LogUtils.loge(throwable.getMessage());
                    }
                });
    }


    @Override
    public void pauseDownload(DownloadBean downloadBean) {
        RxDownloadHolder.getRxDownLoad().pauseServiceDownload(downloadBean.getUrl()).subscribe();
    }

    @Override
    public void install(DownloadBean downloadBean) {
        File[] files = RxDownloadHolder.getRxDownLoad().getRealFiles(downloadBean.getUrl());
        // A null result shows the missing-file toast instead of starting an install.
        if (files != null) {
            //安装点击上报
            AppReporter.getInstance(context).installReport(downloadBean.getSource()
                    , downloadBean.getPackName(), downloadBean.getAppName(), downloadBean.getClassCode());
            // Only the first file is used. The MIME type below is the standard APK type, so the
            // system package installer handles the intent.
            Uri uri = Uri.fromFile(files[0]);
            Intent install = new Intent(Intent.ACTION_VIEW);
            install.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            install.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(install);
        } else {
            Toast.makeText(context, "File not exists", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void open(DownloadBean downloadBean) {
        LogUtils.logd("打开应用");
        // getLaunchIntentForPackage returns null for a package that is not installed or has no
        // launcher activity.
        Intent intent = AppContextUtils.getPackManager().getLaunchIntentForPackage(downloadBean.getPackName());
        if (intent==null){
            ToastUitl.showShort("应用启动失败...");
        }else {
            try {
                context.startActivity(intent);
                // The open report is sent only after startActivity returns; a thrown exception
                // shows the failure toast instead.
                LogUtils.loge("打开应用上报");
                AppReporter.getInstance(context).openReport(downloadBean.getSource()
                        , downloadBean.getPackName(), downloadBean.getAppName(), downloadBean.getClassCode());
            } catch (Exception e) {
                ToastUitl.showShort("应用启动失败...");
            }
        }
    }
}
