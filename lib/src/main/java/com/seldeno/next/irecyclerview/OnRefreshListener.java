package com.seldeno.next.irecyclerview;

public interface OnRefreshListener {
    void onRefresh();
}
