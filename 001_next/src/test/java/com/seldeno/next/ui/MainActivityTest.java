/*
 * Starts the splash activity through the package's launcher intent and checks how it uses the ad
 * config that the Application fetches at start and caches in PrefsUtil under
 * hot_news_ad_config_key. With a cached config the countdown can be skipped to home. When the
 * start fetch is marked failed through last_request_ad_config_fail, the splash fetches again,
 * counts from 3, clears the flag, stores the config and opens home exactly once.
 */
package com.seldeno.next.ui;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.common.commonutils.PrefsUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static com.seldeno.next.Steps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Start: the Application's ad-config fetch and its cache, the splash's countdown, skip and the retry of a failed fetch. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    private static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        // The launcher intent gives the activity the same main action and launcher category as a
        // real launch.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
    }

    private static String label(Activity a) {
        TextView tv = a.findViewById(R.id.countdown_tv);
        // A hidden countdown reads as empty, so the label conditions only match once it is shown.
        return tv.isShown() ? tv.getText().toString() : "";
    }

    @Test
    public void startCachesAdConfigAndSkipOpensHome() {
        until("ad config cached", () -> !PrefsUtil.getInstance().getString("hot_news_ad_config_key").isEmpty());
        assertFalse(PrefsUtil.getInstance().getBoolean("last_request_ad_config_fail"));
        Activity splash = launch();
        until("countdown", () -> label(splash).equals("2S | 跳过"));
        // Tapping the countdown skips the rest: home starts and the splash finishes.
        splash.findViewById(R.id.countdown_tv).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void failedAdConfigIsFetchedAgainAndTheSplashCountsThreeToHome() {
        until("start fetch done", () -> !PrefsUtil.getInstance().getString("hot_news_ad_config_key").isEmpty());
        // Both values are set after the start fetch has finished, since that fetch would otherwise
        // overwrite them.
        PrefsUtil.getInstance().putBoolean("last_request_ad_config_fail", true);
        PrefsUtil.getInstance().putString("hot_news_ad_config_key", "");
        Activity splash = launch();
        until("countdown from 3", () -> label(splash).equals("3S | 跳过"));
        until("home", () -> shadowOf(splash).peekNextStartedActivity() != null);
        assertEquals(HomeActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertFalse(PrefsUtil.getInstance().getBoolean("last_request_ad_config_fail"));
        assertFalse(PrefsUtil.getInstance().getString("hot_news_ad_config_key").isEmpty());
        // After another 1.2 s no second start of home may be queued, so neither a later countdown
        // tick nor the retried fetch opens home again.
        sleep(1200);
        until("idle", () -> true);
        assertNull("home is opened once", shadowOf(splash).getNextStartedActivity());
    }
}
