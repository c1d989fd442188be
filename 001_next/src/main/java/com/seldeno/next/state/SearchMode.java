/*
 * Lists the four states the search box can be in.
 */
package com.seldeno.next.state;

/**
 * 搜索框的状态：输入中、退出输入、进入搜索结果（保留文字）、进入搜索结果并清空文字
 */
public enum SearchMode {
    IN_SEARCH, OUT_SEARCH, ENTER_SEARCH, ENTER_SEARCH_CLEAR
}
