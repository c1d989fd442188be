package com.seldeno.next.recycleview.event;

/** 头部区变了：刷新列表 */
public class HeaderChangedEvent {
}
