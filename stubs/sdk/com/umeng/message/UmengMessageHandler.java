// Stand-in for Umeng push's message handler: the app overrides dealWithCustomMessage; by default it only logs.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UmengMessageHandler {
    public void dealWithCustomMessage(Context context, UMessage msg) {
        Log.i("PushAgent", "custom message " + msg.custom);
    }
}
