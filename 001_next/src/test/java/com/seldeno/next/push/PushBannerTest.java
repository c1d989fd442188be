/*
 * Sends custom push payloads to the app as a broadcast and checks the floating banner the
 * WindowManager shows, what a tap, the close icon or a swipe does, and the logs and reports each
 * action leaves. push sends one payload, idles, and returns the banner found by shown; shown scans
 * the views held by the shadow window manager and returns null when no banner is attached, which
 * the tests use to detect a dismissal.
 */
package com.seldeno.next.push;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.search.web.ui.WebSearchActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.time.Duration;
import java.util.Arrays;

import static com.seldeno.next.Steps.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Custom push messages through the push stand-in: type 1 shows the floating banner, its click type says what a tap does. */
@RunWith(RobolectricTestRunner.class)
public class PushBannerTest {
    /**
     * A type-1 payload with click type 1, which opens a page. It is written as lenient JSON with
     * unquoted keys and single quotes, and the logs must echo this exact text.
     */
    private static final String OPEN = "{type:1,adType:1,clickType:1,icon:'',title:'世界杯开幕',desc:'观赛攻略出炉',url:'http://127.0.0.1/page/n201.html'}";
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    private HNUmengPushDragView push(String body) {
        // The action is the package name plus .PUSH_MESSAGE, and the raw payload travels in the
        // body extra.
        app.sendBroadcast(new Intent(app.getPackageName() + ".PUSH_MESSAGE").putExtra("body", body));
        // Lets the receiver run and add the banner before it is looked up.
        idle();
        return shown();
    }

    private HNUmengPushDragView shown() {
        WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);
        // Returns the first banner found among the attached views.
        for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
            if (v instanceof HNUmengPushDragView) return (HNUmengPushDragView) v;
        }
        return null;
    }

    @Test
    public void typeOnePushShowsTheBannerAndATapOpensTheDetailPage() {
        HNUmengPushDragView banner = push(OPEN);
        assertEquals("世界杯开幕", ((TextView) banner.findViewById(R.id.tv_float_title)).getText().toString());
        assertEquals("观赛攻略出炉", ((TextView) banner.findViewById(R.id.tv_float_desc)).getText().toString());

        // The tap goes to the banner's root layout, not to its texts.
        banner.findViewById(R.id.rl_clean_float).performClick();
        // No activity is open here, so the next started intent is taken without a caller or a
        // class.
        Intent detail = started(null, null);
        assertEquals(WebSearchActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page/n201.html", detail.getStringExtra("webUrl"));
        assertTrue(detail.getBooleanExtra("fromUM", false));
        // Opening the page also removes the banner.
        assertNull(shown());
        // The click log holds the payload exactly as sent.
        assertEquals(Arrays.asList("click " + OPEN), logs("UTrack"));
        assertTrue(logs("MobclickAgent").contains("event hotnews_custom_push_click"));
    }

    @Test
    public void otherTypesAndPayloadsThatAreNotJsonShowNothing() {
        // Only type 1 shows a banner: the same payload with type 2 gives null.
        assertNull(push(OPEN.replace("type:1,", "type:2,")));
        assertNull(push("not json"));
        // A body that is not JSON shows nothing and logs the parse-failure event, spelled as in
        // its event name.
        assertTrue(logs("MobclickAgent").contains("event hotnews_push_json_pares_fail"));
    }

    @Test
    public void downloadClickTypeOpensTheDownloadInTheBrowserAndReportsIt() {
        // Click type 10 carries download fields instead of a page url.
        HNUmengPushDragView banner = push("{type:1,adType:1,clickType:10,icon:'',title:'淘宝',desc:'一键比价',"
                + "downloadUrl:'http://127.0.0.1/files/com.taobao.taobao.apk',packageName:'com.taobao.taobao',appName:'淘宝',verName:'7.8.0',verCode:'182'}");
        banner.findViewById(R.id.rl_clean_float).performClick();

        Intent browser = started(null, null);
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertTrue(browser.hasCategory(Intent.CATEGORY_BROWSABLE));
        assertEquals("http://127.0.0.1/files/com.taobao.taobao.apk", browser.getDataString());
        // The expected report carries the payload's package, app name, version name and version
        // code, with Type=1.
        report("POST Stat/StartOtherAppLog?SelfPackName=com.seldeno.next&ThirdPackName=com.taobao.taobao&ThirdApkName=淘宝&ThirdVerName=7.8.0&ThirdVerCode=182&Type=1");
        assertNull(shown());
    }

    @Test
    public void closeAndSwipeDismissTheBanner() {
        // The close icon removes the banner.
        push(OPEN).findViewById(R.id.iv_float_close).performClick();
        assertNull(shown());

        HNUmengPushDragView banner = push(OPEN);
        // The swipe is given as fractions of the screen width, so it always covers 70% of the
        // width, whatever the display size.
        float width = app.getResources().getDisplayMetrics().widthPixels;
        long t = SystemClock.uptimeMillis();
        // Down at 10% of the width, a short move to 20% to start the drag, then a move to 80% and
        // the release there, 10 ms apart.
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, width * 0.1f, 20, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, width * 0.2f, 20, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, width * 0.8f, 20, 0));
        banner.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, width * 0.8f, 20, 0));
        // Leaves 500 ms for the banner to go before checking it is gone.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        assertNull(shown());
        // Both the close icon and the swipe log a dismissal with the payload, so two entries are
        // expected.
        assertEquals(Arrays.asList("dismissed " + OPEN, "dismissed " + OPEN), logs("UTrack"));
        assertTrue(logs("MobclickAgent").containsAll(Arrays.asList("event hotnews_custom_push_close_click",
                "event hotnews_custom_push_drag_close")));
    }
}
