package com.seldeno.next.common.base;

import android.content.Context;

import com.seldeno.next.common.baserx.RxManager;

/**
 * MVP 的 Presenter 基类：持有 View 和 Model，订阅都放进 mRxManage，销毁时一起取消
 */
public abstract class BasePresenter<T, E> {
    public Context mContext;
    public E mModel;
    public T mView;
    public RxManager mRxManage = new RxManager();

    public void setVM(T v, E m) {
        this.mView = v;
        this.mModel = m;
        this.onStart();
    }

    public void onStart() {
    }

    public void onDestroy() {
        mRxManage.clear();
    }
}
