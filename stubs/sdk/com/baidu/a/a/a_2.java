// Stand-in for Baidu's native ad loader (obfuscated name a_2): makeRequest answers on the main thread with
// three ads made from the placement id, or onNativeFail when the placement id is empty.
package com.baidu.a.a;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class a_2 {
    public interface b {
        void onNativeFail(d error);

        void onNativeLoad(List<e> ads);
    }

    private final String placeId;
    private final b listener;

    public a_2(Context context, String placeId, b listener) {
        this.placeId = placeId;
        this.listener = listener;
    }

    public void makeRequest(f request) {
        Log.i("BaiduAd", "native request " + placeId);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placeId)) {
                    listener.onNativeFail(new d("no ad for an empty placement"));
                    return;
                }
                List<e> ads = new ArrayList<>();
                for (int i = 1; i <= 3; i++) ads.add(new e(placeId, i));
                listener.onNativeLoad(ads);
            }
        });
    }
}
