// Stand-in for Umeng push's message tracker: logs clicks and dismissals.
package com.umeng.message;

import android.content.Context;
import android.util.Log;

import com.umeng.message.entity.UMessage;

public class UTrack {
    private static final UTrack instance = new UTrack();

    public static UTrack getInstance(Context context) {
        return instance;
    }

    /**
     * Only logged here; Umeng's UTrack reports clicks to Umeng's statistics.
     */
    public void trackMsgClick(UMessage msg) {
        Log.i("UTrack", "click " + (msg == null ? null : msg.custom));
    }

    public void trackMsgDismissed(UMessage msg) {
        Log.i("UTrack", "dismissed " + (msg == null ? null : msg.custom));
    }
}
