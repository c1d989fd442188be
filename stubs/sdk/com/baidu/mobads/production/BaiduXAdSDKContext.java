// Stand-in for Baidu ads' SDK context: exit() is accepted and logged.
package com.baidu.mobads.production;

import android.util.Log;

public class BaiduXAdSDKContext {
    public static void exit() {
        Log.i("BaiduAd", "exit");
    }
}
