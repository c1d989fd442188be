/*
 * Defines how the search keyword is matched against installed apps: the model owns a cached app
 * list, the presenter prepares and filters it, and the view receives the matches along with
 * install and removal events.
 */
package com.seldeno.next.search.searcher.client.localapp.contract;

import com.seldeno.next.bean.BaseSearchBean;
import com.seldeno.next.bean.SearchLocalAppBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

import java.util.List;

/**
 * 本机已安装应用的匹配，安装和卸载时跟着更新
 */
public interface LocalAppContract {

    interface View {
        void showMatchedApp(List<BaseSearchBean> apps);

        void monitorForLocalAppChange();

        /** APP_ADD_EVENT 的包名 */
        void handleAddEvent(String packName);

        /** APP_REMOVED_EVENT 的包名 */
        void handleRemoveEvent(String packName);
    }

    interface Model extends BaseModel {
        /** 非系统应用（含升级过的系统应用），第一次调用时扫描并缓存 */
        List<SearchLocalAppBean> getAllLocalApp();

        /**
         * When added is true the package is read again into the cache; when false it is only
         * removed.
         */
        void refreshLocalApp(String packName, boolean added);
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void prepareLocalAppData();

        public abstract void getMatchedLocalApp(String keyword);

        public abstract void refreshLocalApp(String packName, boolean added);
    }
}
