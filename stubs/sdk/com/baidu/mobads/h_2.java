// Stand-in for Baidu ads' SDK initializer (obfuscated name h_2): accepts the call and logs it.
package com.baidu.mobads;

import android.content.Context;
import android.util.Log;

public class h_2 {
    public static void init(Context context) {
        Log.i("BaiduAd", "init " + context.getPackageName());
    }
}
