// Stand-in for the com.silence.queen statistics agent (obfuscated name c_2): accepts the calls and logs them.
package com.silence.queen;

import android.content.Context;
import android.util.Log;

public class c_2 {
    private static c_2 instance;

    public static synchronized c_2 getInstance(Context context) {
        if (instance == null) instance = new c_2();
        return instance;
    }

    public void init(Context context) {
        Log.i("queen", "init " + context.getPackageName());
    }

    public static void sendRealTimeClickAppValueData(String packageName) {
        Log.i("queen", "click app " + packageName);
    }
}
