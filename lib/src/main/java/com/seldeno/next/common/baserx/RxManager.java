package com.seldeno.next.common.baserx;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

/**
 * 管理一个页面（或 Presenter）的事件订阅和网络请求，clear() 时一并取消
 */
public class RxManager {
    private static volatile RxManager instance;
    private final List<Object[]> events = new ArrayList<>();
    private final CompositeDisposable disposables = new CompositeDisposable();

    public static RxManager getInstance() {
        if (instance == null) {
            synchronized (RxManager.class) {
                if (instance == null) {
                    instance = new RxManager();
                }
            }
        }
        return instance;
    }

    /**
     * 订阅事件，回调在主线程
     */
    public <T> void on(String eventName, Consumer<T> action) {
        Observable<T> observable = RxBus.getInstance().register(eventName);
        synchronized (events) {
            events.add(new Object[]{eventName, observable});
        }
        disposables.add(observable.observeOn(AndroidSchedulers.mainThread()).subscribe(action, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) {
                throwable.printStackTrace();
            }
        }));
    }

    public void add(Disposable disposable) {
        disposables.add(disposable);
    }

    public void clear() {
        disposables.clear();
        synchronized (events) {
            for (Object[] event : events) {
                RxBus.getInstance().unregister(event[0], (Observable<?>) event[1]);
            }
            events.clear();
        }
    }

    public void post(Object tag, Object content) {
        RxBus.getInstance().post(tag, content);
    }
}
