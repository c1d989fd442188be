// Stand-in for the X5 browser core's DownloadListener: told of a response that is not a page.
package com.tencent.smtt.sdk;

public interface DownloadListener {
    void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength);
}
