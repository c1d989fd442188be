/*
 * Keeps one RxJava subscription per button id in a static map, so registering a new one for an id
 * ends the old one, and remove or clear end and drop subscriptions.
 */
package com.seldeno.next.app.home.download;

import android.support.v4.util.ArrayMap;

import io.reactivex.disposables.Disposable;

/**
 * description: 以id为键保存disposable
 */
public class DisposableRegistry {
    /**
     * This static map has no synchronization. add disposes the entry it replaces.
     */
    private static ArrayMap<Integer, Disposable> disposables = new ArrayMap<>();

    public static void add(int btnId, Disposable disposable) {
        Disposable old = disposables.put(btnId, disposable);
        // The identity check skips disposing when the same disposable is registered again for one
        // id.
        if (old != null && old != disposable) {
            old.dispose();
        }
    }

    public static void remove(int btnId) {
        Disposable old = disposables.get(btnId);
        if (old != null && !old.isDisposed()) {
            old.dispose();
        }
        // The entry is dropped even when it was already disposed.
        disposables.remove(btnId);
    }

    public static void clear() {
        for (Disposable disposable : disposables.values()) {
            disposable.dispose();
        }
        disposables.clear();
    }
}
