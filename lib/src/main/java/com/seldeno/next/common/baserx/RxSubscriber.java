package com.seldeno.next.common.baserx;

import android.content.Context;

import com.seldeno.next.common.commonutils.NetWorkUtils;

import java.io.IOException;
import java.net.SocketTimeoutException;

import io.reactivex.subscribers.DisposableSubscriber;
import com.jakewharton.retrofit2.adapter.rxjava2.HttpException;

/**
 * 统一处理请求结果的订阅者：成功走 _onNext，失败把异常转成可读的提示交给 _onError
 */
public abstract class RxSubscriber<T> extends DisposableSubscriber<T> {
    protected Context mContext;

    public RxSubscriber(Context context, boolean showDialog) {
        this.mContext = context;
    }

    @Override
    public void onNext(T t) {
        _onNext(t);
    }

    @Override
    public void onError(Throwable e) {
        e.printStackTrace();
        _onError(getMessage(mContext, e));
    }

    @Override
    public void onComplete() {
    }

    static String getMessage(Context context, Throwable e) {
        if (context != null && !NetWorkUtils.hasNetwork(context)) {
            return "网络不可用";
        } else if (e instanceof HttpException) {
            return "服务器请求出错(" + ((HttpException) e).code() + ")";
        } else if (e instanceof SocketTimeoutException) {
            return "请求超时，请稍后再试";
        } else if (e instanceof IOException) {
            return "网络连接出错";
        }
        return "请求出错，请稍后再试";
    }

    protected abstract void _onNext(T t);

    protected abstract void _onError(String message);
}
