// Stand-in for Baidu ads' AdView: only the app id setting the app calls, kept and logged.
package com.baidu.mobads;

import android.content.Context;
import android.util.Log;

public class AdView {
    static String appSid;

    public static void setAppSid(Context context, String sid) {
        appSid = sid;
        Log.i("BaiduAd", "app sid " + sid);
    }
}
