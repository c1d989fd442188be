/*
 * Lets a caller stop every refresh, or refresh one menu button by index with a double-restart
 * flag.
 */
package com.seldeno.next.callback;

/**
 * @Description 菜单栏视图
 */

public interface MenuBarView {
    void stopAllRefresh();
    void onBtnRefresh(int btnIndex, boolean isDoubleRestart);
}
