/*
 * Drives app downloads end to end, starting from a hot-search row or from the app detail page's
 * download button. Each test checks the backend's report log for the type codes in the order they
 * arrive: 0 on start with an empty md5, 1 with a 32-hex md5, 2 before the installer, and 3 when an
 * installed app is opened. The network type is set first because off Wi-Fi a confirm dialog sits
 * between the tap and the download. The last two tests cover a refused storage permission and a
 * checksum that does not match; in both cases no new record or install may result.
 */
package com.seldeno.next.download;

import android.Manifest;
import android.net.ConnectivityManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;

import com.seldeno.next.R;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.download.ui.DownloadManagerActivity;
import com.seldeno.next.rxdownload.RxDownload;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.search.other.ui.AppDetailActivity;
import com.seldeno.next.start.Backend;
import com.seldeno.next.ui.HomeActivity;
import com.seldeno.next.util.LocalAdClickHandler;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import io.reactivex.plugins.RxJavaPlugins;

import static com.seldeno.next.Steps.*;
import static com.seldeno.next.start.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** App downloads from the hot searches and the app detail page (the app's row first), and the reports of a download's life. */
@RunWith(RobolectricTestRunner.class)
public class AppDownloadTest {
    /**
     * Report prefixes; the tests append the md5 and type fields, or match on a pattern when the
     * md5 cannot be known ahead.
     */
    private static final String TAOBAO = "GET Report/ReportApp?source=yyb&packName=com.taobao.taobao&appName=淘宝&classCode=shopping";
    private static final String SGAME = "GET Report/ReportApp?source=yyb&packName=com.tencent.tmgp.sgame&appName=王者荣耀&classCode=game";
    /**
     * Built fresh after newProcess in setUp; hotSearch and the permission test tap through this
     * instance.
     */
    private HomeActivity home;

    @Before
    public void setUp() throws Exception {
        newProcess();
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    /** The search panel opened and the hot search with this title tapped. */
    private void hotSearch(String title) {
        home.findViewById(R.id.hfv_home).performClick();
        // The hot-search rows may not exist yet when the panel opens, so the wait is needed before
        // the click below.
        until("hot search " + title, () -> row(laid(home), title, R.id.hot_search_item_root) != null);
        row(laid(home), title, R.id.hot_search_item_root).performClick();
    }

    @Test
    public void hotSearchAppAsksOffWifiThenDownloadsWithToastBadgeAndStartReport() throws Exception {
        // Mobile data, so the download must ask for confirmation before it starts.
        network(ConnectivityManager.TYPE_MOBILE);
        hotSearch("淘宝");
        // The latest dialog is the Wi-Fi warning; its decor view holds both the message and the
        // confirm button.
        View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertTrue(texts(dialog).contains("当前不是Wi-Fi网络，下载会消耗手机流量，是否继续下载？"));
        dialog.findViewById(R.id.lib_dialog_confirm).performClick();
        toast("淘宝 应用正在下载");
        report(TAOBAO + "&md5=&type=0");
        // An empty string, as distinct from null, is the dot form of the badge, and the pref
        // checked next is set to match it.
        until("download badge", () -> "".equals(badge(home.findViewById(R.id.img_mine))));
        assertTrue(PrefsUtil.getInstance().getBoolean("show_add_download_badge", false));
        // The completion report is matched by pattern because its md5 is filled in: 32 lowercase
        // hex digits.
        assertTrue(report(TAOBAO, "type=1").matches(".*md5=[0-9a-f]{32}&.*"));
        report(TAOBAO + "&md5=&type=2");
        // The path that installer returns ends with the package name, the name the file was saved
        // under.
        assertTrue(installer().endsWith("com.taobao.taobao"));
    }

    @Test
    public void appDetailPageShowsTheAppFirstAndItsDownloadReportsStartCompleteInstallAndOpen() throws Exception {
        // On Wi-Fi the tap downloads at once, which the null dialog check below confirms.
        network(ConnectivityManager.TYPE_WIFI);
        hotSearch("王者荣耀");
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, started(home, AppDetailActivity.class)).setup().get();
        RecyclerView list = detail.findViewById(R.id.practical_recycler);
        until("details", () -> rows(list).size() > 1);
        // Row 0 must be the tapped app itself, with its texts joined by |: name, size as digits
        // with two decimals and M, source, button label, description, and the more link. The row
        // text doubles as the failure message.
        assertTrue(rows(list).get(0), rows(list).get(0).matches("王者荣耀\\|\\d+\\.\\d\\dM\\|来源：yyb\\|下载\\|腾讯5V5英雄公平对战手游。\\s*五军对决新玩法上线。\\s*\\|更多"));
        Button download = list.getChildAt(0).findViewById(R.id.bt_app_detail_item_download);
        download.performClick();
        assertNull(ShadowDialog.getLatestDialog());
        report(SGAME + "&md5=&type=0");
        assertTrue(report(SGAME, "type=1").matches(".*md5=[0-9a-f]{32}&.*"));
        report(SGAME + "&md5=&type=2");
        installer();
        // With the package now installed at some version, the same button opens the app instead of
        // downloading: it sends type 3 and launches that package.
        install("com.tencent.tmgp.sgame", null, 40010101);
        download.performClick();
        report(SGAME + "&md5=&type=3");
        assertEquals("com.tencent.tmgp.sgame", shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getPackageName());
    }

    @Test
    public void deniedStoragePermissionDownloadsNothingFromTheHotSearchTheAppDetailOrTheDownloadManager() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // Errors that reach RxJava's global handler are collected instead of thrown, so the final
        // check can require none.
        RxJavaPlugins.setErrorHandler(crashes::add);
        network(ConnectivityManager.TYPE_WIFI);
        RxDownload rx = RxDownloadProvider.getRxDownLoad();
        String failed = Backend.start().getBaseUrl() + "files/none.apk";
        // A download that ends FAILED gives the download manager a retry row to test; the empty
        // error handler keeps its failure from surfacing here.
        rx.download(new DownloadBean.Builder(failed).setSaveName("坏包").setAppName("坏包").setPackName("com.example.none").setSource("yyb").build()).subscribe(s -> { }, e -> { });
        until("failed", () -> rx.getDownloadRecord(failed).blockingFirst().getFlag() == DownloadEvent.FAILED);
        // Permission is refused only after the failed record exists, so setting up that record is
        // not affected by the refusal.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        hotSearch("王者荣耀");
        AppDetailActivity detail = Robolectric.buildActivity(AppDetailActivity.class, started(home, AppDetailActivity.class)).setup().get();
        RecyclerView list = detail.findViewById(R.id.practical_recycler);
        until("details", () -> rows(list).size() > 1);
        // Each of the three entry points is tapped through deny with the permission refused:
        // detail button, hot-search row, and the manager's retry button.
        deny(detail, list.getChildAt(0).findViewById(R.id.bt_app_detail_item_download));
        deny(home, row(laid(home), "淘宝", R.id.hot_search_item_root));
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        until("row", () -> texts(laid(manager)).contains("坏包"));
        deny(manager, row(laid(manager), "失败", R.id.bt_app_download));

        // Nothing may have crashed, the only record must still be the failed one, and its flag
        // must be unchanged by the refused retry.
        assertEquals(Collections.emptyList(), crashes);
        assertEquals(Collections.singletonList(failed), rx.getTotalDownloadRecords().blockingFirst().stream().map(r -> r.getUrl()).collect(Collectors.toList()));
        assertEquals(DownloadEvent.FAILED, rx.getDownloadRecord(failed).blockingFirst().getFlag());
    }

    @Test
    public void md5MismatchDeletesTheFileAndRefusesToInstall() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        String url = Backend.start().getBaseUrl() + "files/com.taobao.taobao.apk";
        // readyForDownload takes its fields by position. The 32-hex field is the expected
        // checksum, chosen so the served file cannot match it.
        new LocalAdClickHandler().readyForDownload(home, new String[]{"淘宝", "com.taobao.taobao", "yyb", "shopping", url, "", "0123456789abcdef0123456789abcdef", "7.8.0", "182"});
        // The completion report still goes out before the checksum verdict.
        report(TAOBAO, "type=1");
        toast("MD5校验失败,请重新下载");
        // On mismatch the record and the saved file are both gone, and no install report was sent.
        assertTrue(RxDownloadProvider.getRxDownLoad().getTotalDownloadRecords().blockingFirst().isEmpty());
        assertFalse(new File(RxDownloadProvider.savePath, "com.taobao.taobao").exists());
        assertTrue(reports(TAOBAO + "&md5=&type=2").isEmpty());
        // Drains every started activity and rejects any that is an APK install view.
        for (android.content.Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
            assertNotEquals("application/vnd.android.package-archive", i.getType());
        }
    }
}
