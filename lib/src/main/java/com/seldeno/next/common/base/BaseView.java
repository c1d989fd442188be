package com.seldeno.next.common.base;

/**
 * MVP 的 View 层基础接口：加载中、加载结束、出错提示
 */
public interface BaseView {
    void showLoading(String title);

    void stopLoading();

    void showErrorTip(String msg);
}
