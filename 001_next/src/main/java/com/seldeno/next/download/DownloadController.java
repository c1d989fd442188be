/*
 * Starts, pauses, installs and opens app downloads described by a DownloadBean on behalf of a
 * Context. startDownload checks connectivity and, on non-Wi-Fi networks, asks for confirmation
 * through a reused dialog before handing off to startDownloadTask. That method reports a
 * first-time download and runs the download service once the storage permission is granted.
 * install and open build view and launch intents from the downloaded files and the package name.
 * Every download call goes through the shared RxDownload instance from RxDownloadProvider.
 */
package com.seldeno.next.download;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import com.seldeno.next.R;
import com.seldeno.next.common.baserx.RxBus;
import com.seldeno.next.common.commonutils.LogUtils;
import com.seldeno.next.common.commonutils.NetWorkUtils;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.common.commonwidget.CommonTipDialog;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadRecord;
import com.seldeno.next.util.ContextUtils;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.io.File;

/**
 * Download controller
 */
public class DownloadController implements DownloadOperations{
    /**
     * Created lazily on the first non-Wi-Fi start and reused afterwards; each call reconfigures it
     * and replaces its button listener, so confirming always starts the bean from the latest call.
     */
    private CommonTipDialog tipDialog;
    private Context context;

    public DownloadController(Context context){
        this.context=context;
    }


    /**
     * 开始下载
     * @param bean 数据对象
     */
    @Override
    public void startDownload(final DownloadBean bean) {
        if (NetWorkUtils.hasNetwork(context)){
            //只在非wifi环境下,做个提示弹出框
            if (!NetWorkUtils.isWifi(context)){
                if (tipDialog==null){
                    tipDialog = new CommonTipDialog(context);
                }
                tipDialog.setSingleButton(false);
                tipDialog.setContentText(context.getString(R.string.download_no_wifi_confirm));
                tipDialog.show();
                // Cancel does nothing, so the download is simply not started; confirm runs the
                // same task as the Wi-Fi path.
                tipDialog.setOnDialogButtonsClickListener(new CommonTipDialog.OnDialogButtonsClickListener() {
                    @Override
                    public void onConfirmClick(View view) {
                        startDownloadTask(bean);
                    }

                    @Override
                    public void onCancelClick(View view) {

                    }
                });
            }else {
                startDownloadTask(bean);
            }
        }else {
            ToastUitl.show("无网络",Toast.LENGTH_SHORT);
        }

    }


    /**
     * The record lookup for reporting and the permission-gated download are subscribed
     * independently; neither waits for the other.
     */
    private void startDownloadTask(final DownloadBean downloadBean) {
        //统计
        RxDownloadProvider.getRxDownLoad()
                .getDownloadRecord(downloadBean.getUrl())
                .subscribe(new Consumer<DownloadRecord>() {
                    @Override
                    public void accept(DownloadRecord downloadRecord) throws Exception {
                        // A record counts as existing only when it is non-null and has a non-empty
                        // URL, so only a URL with no such record is reported and gets the badge
                        // event.
                        boolean isDowned = downloadRecord!=null && !TextUtils.isEmpty(downloadRecord.getUrl());
                        if (!isDowned){
                            LogUtils.loge("to report start download!");
                            LogUtils.loge("downloadBean.isStartDownloaded():"+downloadBean.isStartDownloaded());
                            DownloadReporter.getInstance(context).startDownloadReport(downloadBean.getSource(),downloadBean.getPackName(),
                                    downloadBean.getAppName(),
                                    downloadBean.getClassCode(),
                                    0);
                            //延迟1.2秒发送加角标事件
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    // The Handler was bound to the Looper of the thread that ran
                                    // this consumer, and the event fires 1200 ms after the report
                                    // call.
                                    RxBus.getInstance().post("RX_BUS_DOWNLOAD_ADD_BADGE", "");
                                }
                            }, 1200);
                        }
                    }
                });
        RxPermissions.getInstance(context)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .doOnNext(new Consumer<Boolean>() {
                    @Override
                    public void accept(Boolean aBoolean) throws Exception {
                        // A denied permission becomes an error, which travels through the composed
                        // service step and ends in the error consumer below, where only the
                        // message is logged.
                        if (!aBoolean) {
                            throw new RuntimeException("no permission");
                        }
                    }
                })
                .compose(RxDownloadProvider.getRxDownLoad().transformService(downloadBean))
                .subscribe(new Consumer<Object>() {
                    // Emitted items are ignored; only errors are acted on, and only by logging.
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


    /**
     * 暂停下载
     * @param bean 数据对象
     */
    @Override
    public void pauseDownload(DownloadBean bean) {
        // Fire-and-forget: the pause request is subscribed with no handlers, so its result is
        // discarded.
        RxDownloadProvider.getRxDownLoad().pauseServiceDownload(bean.getUrl()).subscribe();
    }

    /**
     * 安装
     * @param bean 数据对象
     */
    @Override
    public void install(DownloadBean bean) {

        // A null array means there is no file for this URL; otherwise the first file is treated as
        // the package to install.
        File[] files =RxDownloadProvider.getRxDownLoad().getRealFiles(bean.getUrl());

        if (files != null) {
            Uri uri=Uri.fromFile(files[0]);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // The flag grants the receiving app read access to the URI, and the package-archive
            // MIME type routes the intent to the package installer.
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.setDataAndType(uri,"application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "File not exists", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开应用
     * @param bean 数据对象
     */
    @Override
    public void open(DownloadBean bean) {
        //打开应用
        LogUtils.logd("打开应用");
        // The launch intent is null when the package is not installed or has no launcher activity;
        // that case shows the same failure toast as a failed start.
        Intent intent = ContextUtils.getPackManager().getLaunchIntentForPackage(bean.getPackName());
        if (intent!=null){
            try{
                context.startActivity(intent);
                LogUtils.loge("打开应用上报");
            }catch (Exception e){
                ToastUitl.showShort("应用启动失败...");
            }

        }else {
            ToastUitl.showShort("应用启动失败...");
        }
    }
}
