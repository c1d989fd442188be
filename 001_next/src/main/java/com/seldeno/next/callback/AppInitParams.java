/*
 * Single callback through which a custom Umeng push message (UMessage) is delivered.
 */
package com.seldeno.next.callback;

import com.umeng.message.entity.UMessage;

public interface AppInitParams {
    void onCustomPushReceive(UMessage msg);
}
