// Stand-in for com.silence.queen's AppContext: gives resources whose display metrics are the device's.
package com.silence.queen.util;

import android.content.res.Resources;

public class AppContext {
    public static Resources getResources() {
        return Resources.getSystem();
    }
}
