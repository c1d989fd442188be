package com.seldeno.next.recycleview.event;

/** 数据区变了：列表空时显示空视图，否则显示内容 */
public class DataChangedEvent {
}
