/*
 * Keeps a static map from integer tags to RxJava Disposables, so a subscription can be disposed
 * later by its tag, or all of them at once through clear().
 */
package com.seldeno.next.download;

import android.support.v4.util.ArrayMap;

import io.reactivex.disposables.Disposable;

/**
 * 统一释放 Disposable，防止内存泄露
 */

public class DisposableManager {
    private static ArrayMap<Integer, Disposable> disposables = new ArrayMap<>();

    public static void add(int tag, Disposable disposable) {
        disposables.put(tag, disposable);
    }

    /**
     * Disposes and unmaps an entry only while it is still live; an entry that is already disposed
     * stays in the map until clear() runs.
     */
    public static void remove(int tag) {
        Disposable d = disposables.get(tag);
        if (d != null && !d.isDisposed()) {
            d.dispose();
            disposables.remove(tag);
        }
    }

    public static void clear() {
        for (Disposable d : disposables.values()) {
            d.dispose();
        }
        disposables.clear();
    }
}
