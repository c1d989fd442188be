package com.seldeno.next.callback;

import com.seldeno.next.constant.PageType;

/**
 * @Description 菜单栏按钮点击监听器
 */
public interface MenuBarClickListener {

    /**
     * 菜单栏按钮点击监听
     * @param oldType
     * @param newType
     */
    void onMenuBtnClick(PageType oldType, PageType newType);

}
