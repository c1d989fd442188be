/*
 * Tests the splash screen's ad flow in MainActivity. splashConfig builds a splash_ad_config with a
 * single stub whose sources are tried in the order listed, and a source with an empty placeID gets
 * no ad, which lets a test force a source to fail. The tests check the own-API image with its
 * click report and detail page, the fall-through to the next source, and that the countdown still
 * leads to HomeActivity when nothing shows.
 */
package com.seldeno.next.ad.splash;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldeno.next.R;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.seldeno.next.ui.HomeActivity;
import com.seldeno.next.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static com.seldeno.next.Steps.*;
import static org.junit.Assert.*;

/** The splash ad: the sources splash_ad_config names, in order, within the splash's countdown. */
@RunWith(RobolectricTestRunner.class)
public class SplashAdTest {
    /**
     * An empty placeID leaves each source without an ad, as the no-ad test shows by the logged
     * request with an empty place.
     */
    private static final String GDT_NONE = "{type:1,appID:'g',placeID:''}", BAIDU_NONE = "{type:2,appID:'b',placeID:''}";

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    private static void splashConfig(String... sources) {
        // Arrays.toString joins the sources with commas inside brackets, which is already a JSON
        // array: two sources give [{...}, {...}].
        config("[{name:'splash_ad_config',list:[{stub:1,index:1,list:" + Arrays.toString(sources) + "}]}]");
    }

    @Test
    public void ownApiImageShowsAndATapReportsItAndOpensTheDetailPage() {
        config(null);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        View image = splash.findViewById(R.id.splash_img);
        until("the splash image", () -> image.getVisibility() == View.VISIBLE);
        image.performClick();

        // The tap must start the detail page, carrying the ad's URL, description and the fromUM
        // flag.
        Intent detail = started(splash, null);
        assertEquals(WebSearchActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(detail.getStringExtra("webUrl").endsWith("/page/n201.html"));
        assertTrue(detail.getBooleanExtra("fromUM", false));
        assertEquals("世界杯观赛攻略", detail.getStringExtra("to_detail_description"));
        String report = report("POST adapi/report?type=SplashAd", "reportType=click", "callbackExtra=splash-101");
        // The click report must carry a signature of exactly 40 lowercase hex digits, followed by
        // further parameters.
        assertTrue(report, report.matches(".*signature=[0-9a-f]{40}&.*"));
        // The splash finishes itself once the detail page has been started.
        assertTrue(splash.isFinishing());
    }

    @Test
    public void sourcesAreTriedInOrderUntilOneShows() {
        // The first source has an empty place and fails; the second has a real place and answers,
        // so the own-API source after it is never reached.
        splashConfig(GDT_NONE, "{type:2,appID:'b',placeID:'5800009'}", "{type:4,appID:'own',placeID:'SplashAd'}");
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();
        ViewGroup container = splash.findViewById(R.id.splash_container);
        until("the Baidu splash", () -> container.getChildCount() == 1);

        assertEquals("5800009 ad 1", ((TextView) container.getChildAt(0)).getText().toString());
        // The failed first source still logged its request, and the own image view stays hidden.
        assertTrue(logs("GDT").contains("splash request "));
        assertEquals(View.GONE, splash.findViewById(R.id.splash_img).getVisibility());
        report("POST Stat/AdverLog?PlaceID=1000033", "PositionID=splash_ad_bd_sourceId", "Type=0");
    }

    @Test
    public void withNoAdTheCountdownStillLeadsHome() {
        splashConfig(GDT_NONE, BAIDU_NONE);
        MainActivity splash = Robolectric.buildActivity(MainActivity.class).setup().get();

        // A start intent for HomeActivity exists even though no source showed an ad, so the move
        // home never waits on an ad.
        assertEquals(HomeActivity.class.getName(), started(splash, null).getComponent().getClassName());
        assertEquals(0, ((ViewGroup) splash.findViewById(R.id.splash_container)).getChildCount());
        assertTrue(logs("BaiduAd").contains("splash request  (app b)"));
    }
}
