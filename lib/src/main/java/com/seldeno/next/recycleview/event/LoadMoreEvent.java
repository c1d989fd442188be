package com.seldeno.next.recycleview.event;

/** 开始加载更多：末尾显示加载更多视图并回调监听 */
public class LoadMoreEvent {
}
