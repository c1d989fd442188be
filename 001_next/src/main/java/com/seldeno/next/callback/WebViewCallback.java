package com.seldeno.next.callback;

/** 详情页的网页控制和菜单回调 */
public interface WebViewCallback extends WebViewController, MenuCallback {
}
