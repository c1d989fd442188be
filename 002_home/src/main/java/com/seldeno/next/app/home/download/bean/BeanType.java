/*
 * Holds int view-type constants for download list rows, numbered consecutively upward from 4096.
 */
package com.seldeno.next.app.home.download.bean;

public final class BeanType {

    public static final int ITEM_UNKNOW = 4096;
    public static final int ITEM_PARENT_LOADING = 4097;
    public static final int ITEM_PARENT_INSTALLED = 4098;
    public static final int ITEM_CHILD = 4099;

}
