// Stand-in for GDT's native ad loader: loadAD(count) answers on the main thread with count ads made from the
// placement id, or onNoAD when the placement id is empty.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.qq.e.comm.util.AdError;

import java.util.ArrayList;
import java.util.List;

public class NativeAD {
    public interface NativeAdListener {
        void onADLoaded(List<NativeADDataRef> list);

        void onNoAD(AdError error);

        void onADStatusChanged(NativeADDataRef ad);

        void onADError(NativeADDataRef ad, AdError error);
    }

    private final String posId;
    private final NativeAdListener listener;

    public NativeAD(Context context, String appId, String posId, NativeAdListener listener) {
        this.posId = posId;
        this.listener = listener;
    }

    /**
     * Ads are built locally here, with no delay beyond the main-thread post, unlike GDT, which
     * fetches them over the network.
     */
    public void loadAD(final int count) {
        Log.i("GDT", "native request " + posId + " x" + count);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(501, "no ad for an empty placement"));
                    return;
                }
                List<NativeADDataRef> ads = new ArrayList<>();
                for (int i = 1; i <= count; i++) ads.add(new NativeADDataRef(posId, i));
                listener.onADLoaded(ads);
            }
        });
    }
}
