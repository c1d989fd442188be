/*
 * Holds a search entrance row's title and entrance type, and always reports the entrance bean type
 * so the search list lays it out apart from the other kinds.
 */
package com.seldeno.next.bean;

/**
 * 搜索入口：type 0 搜索新闻，1 搜索网页
 */
public class SearchEntranceBean extends BaseSearchBean {
    /**
     * Bean type of the entrance rows, after the four types BaseSearchBean declares.
     */
    public static final int ITEM_ENTRANCE = 4;

    private String entranceTitle;
    /**
     * Stored as given; nothing here checks that it is 0 or 1.
     */
    private int entranceType;

    public String getEntranceTitle() {
        return entranceTitle;
    }

    public void setEntranceTitle(String entranceTitle) {
        this.entranceTitle = entranceTitle;
    }

    public int getEntranceType() {
        return entranceType;
    }

    public void setEntranceType(int entranceType) {
        this.entranceType = entranceType;
    }

    @Override
    public int getBeanType() {
        return ITEM_ENTRANCE;
    }
}
