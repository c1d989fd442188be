/*
 * Checks how own ads, news items of type local_AD, react to a tap. In the home feed an app ad
 * reports the click to two endpoints, asks for confirmation, then downloads and reports both start
 * and finish. Handled directly by LocalAdClickHandler, an ad without an action type opens its
 * detail URL in WebSearchActivity, and action type 1 opens the app detail page with the package,
 * source and class code taken from the callback extra's extData.
 */
package com.seldeno.next.util;

import android.app.Activity;
import android.content.Intent;

import com.seldeno.next.R;
import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.common.commonwidget.CommonTipDialog;
import com.seldeno.next.search.other.ui.AppDetailActivity;
import com.seldeno.next.search.web.ui.WebSearchActivity;
import com.seldeno.next.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import static com.seldeno.next.Steps.*;
import static org.junit.Assert.*;

/** Own ads (local_AD): the action type says whether a tap opens a page, the app's detail or downloads the app. */
@RunWith(RobolectricTestRunner.class)
public class LocalAdClickTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    @Test
    public void ownAppAdInTheNewsListDownloadsTheApp() throws Exception {
        config(null);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The ad row is found by its title among the home feed rows and tapped.
        await("the own ad row", () -> row(laid(home), "王者荣耀：五军对决新玩法上线", R.id.layout_root)).performClick();
        // A single tap is reported both to the ad log and to the flow report, each carrying the ad
        // id ad101.
        report("POST Stat/AdverLog?PlaceID=1000029&PositionID=youlike.1&SourceID=0&AdverID=ad101&Type=1");
        report("GET Flow/AdvertFlowReport?Type=1&ActionType=31&Number=1&Content=ad101&ReportSource=local_AD");

        // The app ad asks for confirmation in a CommonTipDialog; the download only starts after
        // confirm.
        CommonTipDialog dialog = (CommonTipDialog) ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.lib_dialog_confirm).performClick();
        assertEquals("王者荣耀 应用正在下载", ShadowToast.getTextOfLatestToast());
        // The download start is reported with an empty md5 and type=0, and completion with type=1
        // carries the file's md5.
        report("GET Report/ReportApp?source=yyb&packName=com.tencent.tmgp.sgame&appName=王者荣耀&classCode=game&md5=&type=0");
        String done = report("GET Report/ReportApp?source=yyb&packName=com.tencent.tmgp.sgame", "type=1");
        // The md5 must be 32 lowercase hex digits followed by another parameter.
        assertTrue(done, done.matches(".*md5=[0-9a-f]{32}&.*"));
    }

    @Test
    public void h5AdOpensTheDetailPageAndAppAdTheAppDetailPage() {
        // A plain Activity serves as the context, so the intents the handler starts can be read
        // from it.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NewsMixedBean ad = new NewsMixedBean();
        ad.setType("local_AD");
        ad.setNid("ad9");
        ad.setDetailUrl("http://127.0.0.1/page/ad9.html");
        // With no action type set, the ad opens its detail URL in WebSearchActivity marked as from
        // home news, and handleLocalAd returns true.
        assertTrue(new LocalAdClickHandler().handleLocalAd(activity, ad, 1000029, "youlike.1", true));
        Intent page = started(activity, null);
        assertEquals(WebSearchActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://127.0.0.1/page/ad9.html", page.getStringExtra("webUrl"));
        assertTrue(page.getBooleanExtra("FromHomeNews", false));

        // Action type 1 switches to the app detail page; the callback extra is a JSON-like string
        // with unquoted keys, from whose extData the package and class code are passed on as
        // extras.
        ad.setActionType(1);
        ad.setCallbackExtra("{extData:{packName:'com.taobao.taobao',source:'yyb',classCode:'shopping'}}");
        assertTrue(new LocalAdClickHandler().handleLocalAd(activity, ad, 1000029, "youlike.1", true));
        Intent detail = started(activity, null);
        assertEquals(AppDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("com.taobao.taobao", detail.getStringExtra("packageName"));
        assertEquals("shopping", detail.getStringExtra("classCode"));
        // The tap is reported to the same ad log as in the feed, with this ad's id.
        report("POST Stat/AdverLog?PlaceID=1000029&PositionID=youlike.1&SourceID=0&AdverID=ad9&Type=1");
    }
}
