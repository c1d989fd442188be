package com.seldeno.next.app.home.util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import static org.junit.Assert.assertEquals;

/** Analytics events reach the Umeng stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsUtilsTest {

    @Test
    public void eachEventReachesMobclickAgent() {
        AnalyticsUtils.onEvent(RuntimeEnvironment.getApplication(), "um_search_about_click");
        AnalyticsUtils.onEvent(RuntimeEnvironment.getApplication(), "um_search_top_search_button_click");
        assertEquals("[event um_search_about_click, event um_search_top_search_button_click]",
                ShadowLog.getLogsForTag("MobclickAgent").stream().map(l -> l.msg).collect(java.util.stream.Collectors.toList()).toString());
    }
}
