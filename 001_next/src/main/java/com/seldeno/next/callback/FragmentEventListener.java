package com.seldeno.next.callback;

/**
 * @Description 搜索框与 Fragment 交互的监听器
 */
public interface FragmentEventListener {

    /**
     * 保存搜索历史
     * @param historyStr
     */
    void saveHistory(String historyStr);
}
