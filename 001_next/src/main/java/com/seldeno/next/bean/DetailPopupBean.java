/*
 * Holds one menu entry's label and the number the caller switches on to pick an action. Both
 * values are stored as given, with no checks.
 */
package com.seldeno.next.bean;

/**
 * 详情页“更多”菜单的一项：显示文字和动作编号
 */
public class DetailPopupBean {
    private String content;
    private int index;

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }
}
