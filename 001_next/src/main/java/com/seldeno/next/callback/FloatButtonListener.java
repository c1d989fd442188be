package com.seldeno.next.callback;

import android.view.View;

/**
 * @Description 悬浮按钮交互监听
 */
public interface FloatButtonListener {
    /**
     * 点击悬浮按钮
     * @param view
     */
    void onFloatBtnClick(View view);
}
