// Stand-in for Baidu ads' splash ad: the constructor requests the ad; on the main thread it shows the ad's title
// in the container and calls onAdPresent, or onAdFailed when the placement id is empty. A click on the ad calls
// onAdClick, then onAdDismissed (the landing page is left). The app's own countdown ends the splash.
package com.baidu.mobads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class SplashAd {
    public SplashAd(final Context context, final ViewGroup container, final SplashAdListener listener,
                    final String placeId, boolean canClick) {
        Log.i("BaiduAd", "splash request " + placeId + " (app " + AdView.appSid + ")");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(placeId)) {
                    listener.onAdFailed("no ad for an empty placement");
                    return;
                }
                TextView ad = new TextView(context);
                ad.setText(placeId + " ad 1");
                ad.setGravity(Gravity.CENTER);
                ad.setTextColor(Color.BLACK);
                ad.setBackgroundColor(Color.WHITE);
                // canClick is ignored and the ad is always clickable in this stub, unlike Baidu's
                // SDK, where false keeps the splash from taking clicks.
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("BaiduAd", "splash click " + placeId);
                        listener.onAdClick();
                        listener.onAdDismissed();
                    }
                });
                container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Log.i("BaiduAd", "splash exposure " + placeId);
                listener.onAdPresent();
            }
        });
    }
}
