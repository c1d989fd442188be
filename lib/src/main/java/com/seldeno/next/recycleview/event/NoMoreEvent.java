package com.seldeno.next.recycleview.event;

/** 没有更多：末尾显示没有更多视图，不再自动加载 */
public class NoMoreEvent {
}
