/*
 * Base for news page fragments that, when the presenter is set up, reads category, label id, page
 * index and web URL from the fragment arguments, then lets the subclass register its event
 * listeners.
 */
package com.seldeno.next.news.newspage.ui;

import com.seldeno.next.common.base.BaseFragment;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;
import com.seldeno.next.callback.ManualRefreshable;

public abstract class BaseNewsFragment<T extends BasePresenter, E extends BaseModel> extends BaseFragment<T, E> implements ManualRefreshable {

    protected String newsCategory = "";
    protected int newsLabelId = 0;
    protected int newsPageIndex = 0;

    protected String newsWebUrl = null;

    @Override
    public void initPresenter() {
        if (getArguments() != null) {
            newsCategory = getArguments().getString("news_category");
            newsLabelId = getArguments().getInt("news_lable_id");
            newsPageIndex = getArguments().getInt("news_page_index");
            newsWebUrl = getArguments().getString("news_web_url");
        }
        // Called after the arguments are read, so subclasses can use these fields when
        // registering.
        registerRxEvent();
    }

    public abstract void registerRxEvent();

}
