/*
 * Base for search list items; subclasses map themselves onto one of the four ITEM_ type codes
 * defined here.
 */
package com.seldeno.next.bean;

/**
 * 历史搜索、本地应用、网络应用、热词
 */
public abstract class BaseSearchBean {

    public static final int ITEM_HISTORY = 0;
    public static final int ITEM_HOTWORD = 1;
    public static final int ITEM_LOCAL_APP = 2;
    public static final int ITEM_NET_APP = 3;

    /**
     * @return 返回类型
     * 0:历史记录
     * 1:热词
     * 2:本地应用
     * 3:网络应用
     */
    public abstract int getBeanType();
}
