/*
 * WebView navigation controls; back, forward and reload return a boolean, stop returns nothing.
 */
package com.seldeno.next.callback;

/**
 * @Description WebView控制接口 - 用于 WebView 控制
 */
public interface WebViewController {
    public boolean goBack();
    public boolean goForward();
    public boolean reloadWeb();
    public void stopLoading();
}
