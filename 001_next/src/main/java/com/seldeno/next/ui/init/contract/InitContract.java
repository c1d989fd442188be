/*
 * Declares the roles for fetching switch configuration: the model loads a ConfigBean for a package
 * name, and the View interface declares no callbacks.
 */
package com.seldeno.next.ui.init.contract;

import com.seldeno.next.bean.ConfigBean;
import com.seldeno.next.common.base.BaseModel;
import com.seldeno.next.common.base.BasePresenter;

import io.reactivex.Flowable;

/**
 * 开关配置（Config/GetSwitchAllocation）
 */
public interface InitContract {

    interface View {
    }

    interface Model extends BaseModel {
        Flowable<ConfigBean> requestSwitchState(String packageName);
    }

    abstract class presenter extends BasePresenter<View, Model> {
        public abstract void requestSwitchState(String packageName);
    }
}
