// Stand-in for GDT's splash ad: the constructor requests the ad; on the main thread it shows the ad's title
// in the container and calls onADPresent, or onNoAD when the placement id is empty. A click on the ad calls
// onADClicked, then onADDismissed (the landing page is left). The app's own countdown ends the splash.
package com.qq.e.ads.splash;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.qq.e.comm.util.AdError;

public class SplashAD {
    public SplashAD(final Activity activity, final ViewGroup container, String appId, final String posId,
                    final SplashADListener listener, int fetchDelay) {
        Log.i("GDT", "splash request " + posId);
        // fetchDelay is ignored and the ad comes on the next main-thread turn in this stub, unlike
        // GDT, which treats it as the time in milliseconds to wait for an ad before giving up.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (TextUtils.isEmpty(posId)) {
                    listener.onNoAD(new AdError(501, "no ad for an empty placement"));
                    return;
                }
                TextView ad = new TextView(activity);
                ad.setText(posId + " ad 1");
                ad.setGravity(Gravity.CENTER);
                ad.setTextColor(Color.BLACK);
                ad.setBackgroundColor(Color.WHITE);
                ad.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Log.i("GDT", "splash click " + posId);
                        listener.onADClicked();
                        listener.onADDismissed();
                    }
                });
                container.addView(ad, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                Log.i("GDT", "splash exposure " + posId);
                listener.onADPresent();
            }
        });
    }
}
