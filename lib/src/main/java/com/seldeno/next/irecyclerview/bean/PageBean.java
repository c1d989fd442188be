package com.seldeno.next.irecyclerview.bean;

/**
 * 列表分页状态：refresh 为 true 表示当前请求是刷新（结果替换/插到顶部），false 表示加载更多
 */
public class PageBean {
    private boolean refresh;

    public boolean isRefresh() {
        return refresh;
    }

    public void setRefresh(boolean refresh) {
        this.refresh = refresh;
    }
}
