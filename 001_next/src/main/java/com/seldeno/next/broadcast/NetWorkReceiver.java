/*
 * Turns connectivity broadcasts into three bus events, posted only on a change from no network to
 * network, so repeated connected broadcasts post nothing. onDestroy clears the RxManager's
 * registrations.
 */
package com.seldeno.next.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.common.commonutils.NetWorkUtils;

/**
 * 网络状态变化：网络恢复时通知频道、新闻列表和视频列表重新加载
 */
public class NetWorkReceiver extends BroadcastReceiver {
    private final RxManager mRxManager = new RxManager();
    // 注册时的粘性广播只记下当前状态；开机无网时随后恢复才通知
    private boolean connected = true;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean nowConnected = NetWorkUtils.hasNetwork(context);
        if (nowConnected && !connected) {
            mRxManager.post("NETWORK_CONNECT_CHANNEL", true);
            mRxManager.post("NETWORK_CONNECT_NEWS", true);
            mRxManager.post("network_connect_video", true);
        }
        // Updated on every broadcast, so a loss followed by a return posts the events again.
        connected = nowConnected;
    }

    public void onDestroy() {
        mRxManager.clear();
    }
}
