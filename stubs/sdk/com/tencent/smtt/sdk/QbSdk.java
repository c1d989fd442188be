// Stand-in for the X5 browser core's QbSdk: the core is always ready; init reports finished on the main thread.
package com.tencent.smtt.sdk;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class QbSdk {
    public interface PreInitCallback {
        void onViewInitFinished(boolean success);

        void onCoreInitFinished();
    }

    public static void initX5Environment(Context context, final PreInitCallback callback) {
        if (callback == null) return;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Success is always reported here, though a real X5 core may fail to load.
                callback.onCoreInitFinished();
                callback.onViewInitFinished(true);
            }
        });
    }
}
