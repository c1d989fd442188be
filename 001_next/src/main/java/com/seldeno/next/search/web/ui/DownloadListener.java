/*
 * Receives download requests from the web view and, for APK files only, builds a DownloadBean and
 * passes it to the download library after asking for storage write permission. The file name comes
 * from Content-Disposition when present, and otherwise from the URL. The toast and the onStart
 * callback fire for each item the composed stream emits.
 */
package com.seldeno.next.search.web.ui;

import android.Manifest;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.seldeno.next.R;
import com.seldeno.next.common.commonutils.ToastUitl;
import com.seldeno.next.download.DownloadReporter;
import com.seldeno.next.download.RxDownloadProvider;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

/**
 * 网页里点到的 apk 交给下载库下载（下载管理里按网页应用显示），开始时回调 onStart
 */
public class DownloadListener implements com.tencent.smtt.sdk.DownloadListener {

    public interface OnDownloadStartListener {
        void onStart();
    }

    private final Context context;
    private final OnDownloadStartListener listener;

    public DownloadListener(Context context, OnDownloadStartListener listener) {
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
        String name = Uri.parse(url).getLastPathSegment();
        if (contentDisposition != null && contentDisposition.contains("filename=")) {
            // Takes the text after filename=, minus a leading quote, up to the next quote or
            // semicolon: attachment; filename="game.apk" gives game.apk.
            name = contentDisposition.replaceFirst(".*filename=\"?([^\";]*).*", "$1").trim();
        }
        if (TextUtils.isEmpty(name)) {
            // Covers a URL with no path segment, where the name is null, as well as an empty name
            // taken from the header.
            name = "download.apk";
        }
        // 只下载 apk
        if (!"application/vnd.android.package-archive".equals(mimetype) && !name.endsWith(".apk")) {
            return;
        }
        if (!name.endsWith(".apk")) {
            name += ".apk";
        }
        // Strips the four-character .apk suffix, which the steps above guarantee: game.apk becomes
        // game.
        final String appName = name.substring(0, name.length() - 4);
        DownloadBean bean = new DownloadBean.Builder(url)
                .setSaveName(name)
                .setAppName(appName)
                .setSource("WEB_APP_SOURCE")
                .setClassCode("WEB_APP_CODE")
                .setAppReportInterface(DownloadReporter.getInstance(context))
                .setAutoInstall(true)
                .build();
        RxPermissions.getInstance(context)
                .request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .compose(RxDownloadProvider.getRxDownLoad().<Boolean>transformService(bean))
                .subscribe(new Consumer<Object>() {
                    @Override
                    public void accept(Object o) throws Exception {
                        ToastUitl.showShort(context.getString(R.string.web_download_start, appName));
                        listener.onStart();
                    }
                });
    }
}
