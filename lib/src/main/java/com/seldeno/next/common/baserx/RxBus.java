package com.seldeno.next.common.baserx;

import java.util.List;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;
import io.reactivex.subjects.Subject;

/**
 * 进程内的事件总线：按事件名注册，post 的内容发给该名字下的每个订阅者
 */
public class RxBus {
    private static volatile RxBus instance;
    private final ConcurrentHashMap<Object, List<Subject<Object>>> subjects = new ConcurrentHashMap<>();

    public static RxBus getInstance() {
        if (instance == null) {
            synchronized (RxBus.class) {
                if (instance == null) {
                    instance = new RxBus();
                }
            }
        }
        return instance;
    }

    @SuppressWarnings("unchecked")
    public <T> Observable<T> register(Object tag) {
        List<Subject<Object>> list = subjects.get(tag);
        if (list == null) {
            subjects.putIfAbsent(tag, new CopyOnWriteArrayList<Subject<Object>>());
            list = subjects.get(tag);
        }
        Subject<Object> subject = PublishSubject.create().toSerialized();
        list.add(subject);
        return (Observable<T>) subject;
    }

    public void unregister(Object tag, Observable<?> observable) {
        List<Subject<Object>> list = subjects.get(tag);
        if (list != null) {
            list.remove(observable);
        }
    }

    /**
     * 内容为 null 的事件不发送（RxJava 2 的 onNext 不接受 null）
     */
    public void post(Object tag, Object content) {
        List<Subject<Object>> list = subjects.get(tag);
        if (list != null && content != null) {
            for (Subject<Object> subject : list) {
                subject.onNext(content);
            }
        }
    }
}
