package com.seldeno.next.app.home.download;

import android.support.v4.util.ArrayMap;

import io.reactivex.disposables.Disposable;

/**
 * description: 以id为键保存disposable
 */
public class DisposableRegistry {
    /**
     * This static map has no synchronization. add replaces an existing entry without disposing it.
     */
    private static ArrayMap<Integer, Disposable> disposables = new ArrayMap<>();

    public static void add(int btnId, Disposable disposable) {
        disposables.put(btnId, disposable);
    }

    public static void remove(int btnId) {
        Disposable old = disposables.get(btnId);
        // Entries that are already disposed stay in the map.
        if (old != null && !old.isDisposed()) {
            old.dispose();
            disposables.remove(btnId);
        }
    }

    public static void clear() {
        for (Disposable disposable : disposables.values()) {
            disposable.dispose();
        }
        disposables.clear();
        // After clear the map is null, so the registry cannot be used again.
        disposables = null;
    }
}
