package com.seldeno.next.bean;

/**
 * 搜索历史
 */
public class SearchHistoryBean extends BaseSearchBean {
    private String searchHistory;

    public String getSearchHistory() {
        return searchHistory;
    }

    public void setSearchHistory(String searchHistory) {
        this.searchHistory = searchHistory;
    }

    @Override
    public int getBeanType() {
        return ITEM_HISTORY;
    }
}
