/*
 * Lazily creates one RxDownload instance shared by the home module's download code. It is set to
 * three threads, three concurrent downloads and three retries, and saves to a public external
 * folder.
 */
package com.seldeno.next.app.home.download;

import android.os.Environment;

import com.seldeno.next.app.home.util.AppContextUtils;
import com.seldeno.next.rxdownload.RxDownload;

/**
 * description: 提供全局共用的RxDownload实例
 */

public class RxDownloadHolder {
    private static final Object lock = new Object();
    private static volatile RxDownload rxDownload = null;
    public static final String defaultSavePath = Environment.getExternalStoragePublicDirectory("AggSearchDownload")
            .getPath();

    public static RxDownload getRxDownLoad() {
        // Double-checked locking: the volatile field and the second null check under the lock keep
        // two threads from both building the instance.
        if (rxDownload == null) {
            synchronized (lock) {
                if (rxDownload == null) {
                    rxDownload = RxDownload.getInstance(AppContextUtils.getContext())
                            .maxThread(3)
                            .maxDownloadNumber(3)
                            .maxRetryCount(3)
                            .setDefaultSavePath(defaultSavePath);
                }
            }
        }
        return rxDownload;
    }
}
