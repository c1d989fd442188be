// Stand-in for Umeng analytics' MobclickAgent: accepts the calls and logs each event id.
package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {
    public static void onEvent(Context context, String eventId) {
        Log.i("MobclickAgent", "event " + eventId);
    }

    public static void openActivityDurationTrack(boolean enabled) {
        Log.i("MobclickAgent", "activity duration track " + enabled);
    }
}
