package com.seldeno.next.irecyclerview.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;

import com.seldeno.next.common.R;

/**
 * 加载更多底部：GONE 什么都不显示（可再次加载），LOADING 加载中，ERROR 加载失败，THE_END 没有更多
 */
public class LoadMoreFooterView extends FrameLayout {

    public enum Status {
        GONE, LOADING, ERROR, THE_END
    }

    private View loadingView;
    private View errorView;
    private View theEndView;
    private Status status = Status.GONE;

    public LoadMoreFooterView(Context context) {
        this(context, null);
    }

    public LoadMoreFooterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        inflate(context, R.layout.lib_irecyclerview_load_more_footer, this);
        loadingView = findViewById(R.id.lib_footer_loading);
        errorView = findViewById(R.id.lib_footer_error);
        theEndView = findViewById(R.id.lib_footer_the_end);
    }

    public void setStatus(Status status) {
        this.status = status;
        loadingView.setVisibility(status == Status.LOADING ? VISIBLE : View.GONE);
        errorView.setVisibility(status == Status.ERROR ? VISIBLE : View.GONE);
        theEndView.setVisibility(status == Status.THE_END ? VISIBLE : View.GONE);
    }

    public Status getStatus() {
        return status;
    }
}
