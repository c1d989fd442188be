package com.seldeno.next.recycleview.event;

/** 加载失败：有数据时末尾显示加载失败视图（点击重试），没数据时显示出错视图 */
public class LoadMoreFailedEvent {
}
