package com.seldeno.next.irecyclerview;

import android.view.View;

public interface OnLoadMoreListener {
    /** loadMoreView 是 IRecyclerView 的加载更多底部 View */
    void onLoadMore(View loadMoreView);
}
