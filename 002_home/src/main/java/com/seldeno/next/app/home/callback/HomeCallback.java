/*
 * Declares home, refresh, back and menu actions; back returns a boolean result.
 */
package com.seldeno.next.app.home.callback;

public interface HomeCallback {
    void onHomeCallback();
    /**
     * 刷新操作
     */
    void onRefreshCallback();
    /**
     * 返回上一级界面
     */
    boolean onBackCallback();
    void onMenuCallback();
}
