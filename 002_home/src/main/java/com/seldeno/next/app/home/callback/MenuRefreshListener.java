/*
 * Declares two refresh notifications, each carrying a boolean for its kind of refresh.
 */
package com.seldeno.next.app.home.callback;

public interface MenuRefreshListener {
    /**
     * 是否按钮刷新
     */
    void onBtnRefresh(boolean isBtnRefresh);

    /**
     * 主界面刷新
     */
    void onHomeRefresh(boolean isHomeRefresh);
}
