/*
 * Declares the view, model and presenter roles for searching installed apps and keeping search
 * history. The presenter is a BasePresenter bound to this View and Model. It pulls installed apps
 * and history strings from the model and passes the results to the view as BaseSearchBean lists.
 */
package com.seldeno.next.app.home.search.client.contract;

import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.SearchLocalAppBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

import java.util.List;

public interface ClientSearchContract {

    interface View {

        void showSearchWord(String searchCommand);

        void showMatchedApp(List<BaseSearchBean> dataList);

        void showSearchHistory(List<BaseSearchBean> dataList);

        void clearSearchHistory();

        void monitorForLocalAppChange();
    }

    interface Model extends BaseModel {

        List<SearchLocalAppBean> getAllLocalApp();

        /**
         * When isInstall is true, the named package is added to the cached app list; when false,
         * every entry with that package name is removed.
         */
        void refreshLocalApp(String packName, boolean isInstall);

        List<String> getSearchHistory();

        void saveSearchHistory(String searchHistory);

        void clearSearchHistory();

        void clearSpecificHistory(String history);
    }

    abstract class Presenter extends BasePresenter<ClientSearchContract.View, ClientSearchContract.Model> {

        public abstract void prepareLocalAppData();

        public abstract void refreshLocalApp(String packName, boolean isInstall);

        public abstract void getMatchedLocalApp(String command);

        public abstract void getSearchHistory();

        public abstract void saveSearchHistory(String searchHistory);

        public abstract void clearSearchHistory();

        public abstract void clearSpecificHistory(String history);
    }
}
