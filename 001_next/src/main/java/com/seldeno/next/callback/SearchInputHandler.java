/*
 * Two callbacks for a typed keyword: one searches with it, the other reports it unhandled.
 */
package com.seldeno.next.callback;

/**
 * @Description 搜索输入框交互接口
 */
public interface SearchInputHandler {
    void onSearchWithInput(String keyword);
    void unhandleInput(String keyword);
}
