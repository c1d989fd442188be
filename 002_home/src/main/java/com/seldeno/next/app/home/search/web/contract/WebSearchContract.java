/*
 * Groups the model, view and presenter types of the web search page; the view needs only a way to
 * load a URL, optionally as a reload.
 */
package com.seldeno.next.app.home.search.web.contract;

import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

public interface WebSearchContract {
    interface  Model extends BaseModel {

    }

    interface  View {
        void  searchUrl(String url, boolean isReload);
    }

    public abstract class Presenter extends BasePresenter<View, Model> {

    }
}
