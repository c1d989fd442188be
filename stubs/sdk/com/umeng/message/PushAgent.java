// Stand-in for Umeng push's PushAgent. register() answers with a device token made from the package and
// ANDROID_ID (no network). The push channel is a broadcast: action "<packageName>.PUSH_MESSAGE" with the
// message body in the extra "body" reaches the handler's dealWithCustomMessage with UMessage.custom filled.
package com.umeng.message;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.util.Log;

import com.umeng.message.entity.UMessage;

import java.security.MessageDigest;

public class PushAgent {
    private static final String EXTRA_BODY = "body";
    private static PushAgent instance;
    private final Context context;
    private UmengMessageHandler handler;

    private PushAgent(Context context) {
        this.context = context;
    }

    public static synchronized PushAgent getInstance(Context context) {
        // one agent per process, that is per Application (each Robolectric test has its own)
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new PushAgent(context.getApplicationContext());
        }
        return instance;
    }

    public void register(final IUmengRegisterCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
                    byte[] d = MessageDigest.getInstance("SHA-1").digest((context.getPackageName() + "/" + id).getBytes("UTF-8"));
                    StringBuilder token = new StringBuilder();
                    for (byte b : d) token.append(String.format("%02x", b));
                    Log.i("PushAgent", "registered, device token " + token);
                    callback.onSuccess(token.toString());
                } catch (Exception e) {
                    callback.onFailure("-1", String.valueOf(e));
                }
            }
        });
    }

    public synchronized void setMessageHandler(UmengMessageHandler messageHandler) {
        if (handler == null) {
            IntentFilter filter = new IntentFilter(context.getPackageName() + ".PUSH_MESSAGE");
            BroadcastReceiver receiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context c, Intent intent) {
                    UMessage msg = new UMessage();
                    msg.custom = intent.getStringExtra(EXTRA_BODY);
                    Log.i("PushAgent", "message " + msg.custom);
                    handler.dealWithCustomMessage(context, msg);
                }
            };
            if (Build.VERSION.SDK_INT >= 33) context.registerReceiver(receiver, filter, Context.RECEIVER_EXPORTED);
            else context.registerReceiver(receiver, filter);
        }
        handler = messageHandler;
    }
}
