/*
 * Lazily creates the single RxDownload instance shared by the download code. The instance is
 * configured for 3 threads, 3 concurrent tasks and 3 retries, and it saves files under savePath.
 * Access uses double-checked locking: the volatile field is read without the lock, and it is only
 * assigned inside LOCK after a second null check. This ensures concurrent first calls build the
 * instance only once.
 */
package com.seldeno.next.download;

import com.seldeno.next.rxdownload.RxDownload;
import com.seldeno.next.util.ContextUtils;
import com.seldeno.next.util.FileUtils;

import java.io.File;

/**
 * 单例下载管理
 */

public class RxDownloadProvider {


    /**
     * Default download directory: the base path plus a fixed folder name, ending with a separator
     * so that file names can be appended directly.
     */
    public static final String savePath = FileUtils.FileDirType.BASE_PATH + "AggSearchDownload" + File.separator;


    private static final Object LOCK = new Object();
    //volatile保证了多线程操作时变量的可见性。
    private static volatile RxDownload rxDownLoad = null;

    public static RxDownload getRxDownLoad() {
        if (rxDownLoad == null) {
            synchronized (LOCK) {
                //同步锁判断
                if (rxDownLoad == null) {
                    rxDownLoad = RxDownload.getInstance(ContextUtils.getContext())
                            .maxThread(3)//设置同时下载的线程数
                            .maxDownloadNumber(3)//设置最大下载任务数
                            .maxRetryCount(3)//设置最大重试次数
                            .setDefaultSavePath(savePath);
                }
            }
        }
        return rxDownLoad;
    }


}
