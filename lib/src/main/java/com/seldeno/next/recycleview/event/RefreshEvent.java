package com.seldeno.next.recycleview.event;

/** 开始刷新：显示下拉刷新圈 */
public class RefreshEvent {
}
