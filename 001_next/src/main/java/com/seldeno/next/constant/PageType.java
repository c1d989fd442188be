/*
 * Declaration order fixes each value's ordinal, so reordering changes what ordinal() and values()
 * return.
 */
package com.seldeno.next.constant;

/**
 * 首页底部菜单对应的页面
 */
public enum PageType {
    PAGE_NEWS, PAGE_VIDEO, PAGE_MINE
}
