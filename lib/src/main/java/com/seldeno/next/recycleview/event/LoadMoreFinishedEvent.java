package com.seldeno.next.recycleview.event;

/** 加载更多结束：去掉末尾视图 */
public class LoadMoreFinishedEvent {
}
