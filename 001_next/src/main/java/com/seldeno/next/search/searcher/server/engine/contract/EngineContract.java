/*
 * Defines fetching the latest search engine list: the model returns it as a Flowable, and the view
 * receives it to save.
 */
package com.seldeno.next.search.searcher.server.engine.contract;

import com.seldeno.next.bean.EngineListBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

import io.reactivex.Flowable;

import java.util.List;

/**
 * 搜索引擎列表（NavSite/GetQueryEngineList）
 */
public interface EngineContract {

    interface View {
        void saveEngineData(List<EngineListBean.EngineBean> engines);
    }

    interface Model extends BaseModel {
        Flowable<List<EngineListBean.EngineBean>> getLatestEngineData();
    }

    abstract class Presenter extends BasePresenter<View, Model> {
        public abstract void getLatestEngineData();
    }
}
