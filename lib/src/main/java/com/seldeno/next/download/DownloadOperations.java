/*
 * Declares the four actions a button state can trigger on a download bean; DownloadOperator
 * implements them.
 */
package com.seldeno.next.download;

import com.seldeno.next.rxdownload.entity.DownloadBean;

/**
 * description: 下载事件声明
 */

public interface DownloadOperations {

    void startDownload(DownloadBean downloadBean);

    void pauseDownload(DownloadBean downloadBean);

    void install(DownloadBean downloadBean);

    void open(DownloadBean downloadBean);
}
