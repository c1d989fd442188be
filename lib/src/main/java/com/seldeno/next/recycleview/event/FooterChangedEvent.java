package com.seldeno.next.recycleview.event;

/** 尾部区变了：刷新列表 */
public class FooterChangedEvent {
}
