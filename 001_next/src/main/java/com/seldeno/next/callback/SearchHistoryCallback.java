package com.seldeno.next.callback;

/**
 * @Description 搜索历史回调
 */
public interface SearchHistoryCallback {
    /**
     * 删除单条历史记录
     * @param item item
     */
    public void onItemDelete(Object item);
}
