/*
 * Abstract base for video tab fragments: it reads the category, label id, page position and web
 * URL from the fragment arguments, then lets the subclass register its event subscriptions.
 */
package com.seldeno.next.video.page.ui;

import com.seldeno.next.callback.ManualRefreshable;
import com.seldeno.next.common.base.BaseFragment;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

/**
 * Tab容器BaseFragment
 */

public abstract class BaseVideoFragment<T extends BasePresenter, E extends BaseModel> extends BaseFragment<T, E>
        implements ManualRefreshable {

    protected String category = "";//分类
    protected int labelId = 0;//标签Id
    protected int pageIndex = 0;//viewpager当前位置
    protected String webUrl = null;

    @Override
    public void initPresenter() {
        // Without arguments the fields keep their defaults: an empty category, 0, 0 and a null
        // URL.
        if (getArguments() != null) {
            category = getArguments().getString("video_category");
            labelId = getArguments().getInt("video_label_id");
            pageIndex = getArguments().getInt("video_page_index");
            webUrl = getArguments().getString("video_web_url");
        }
        // Runs after the arguments are read, so subclasses can use these fields when registering.
        registerRxEvent();
    }

    public abstract void registerRxEvent();
}
