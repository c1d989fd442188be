package com.seldeno.next.recycleview.event;

/** 末尾区（加载更多等）变了：刷新列表 */
public class TailChangedEvent {
}
