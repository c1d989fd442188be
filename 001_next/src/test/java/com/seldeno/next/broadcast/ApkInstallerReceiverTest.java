/*
 * Checks how HomeActivity's package receiver ties app installs and removals to the download
 * records. A download completes first, then broadcasts for an added package, an in-place update
 * and a plain removal are sent through the activity. Results are read from the download manager
 * list, the ReportApp requests, the record's flag, and two RxManager events that only the plain
 * removal may post.
 */
package com.seldeno.next.broadcast;

import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;

import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.download.DownloadReporter;
import com.seldeno.next.download.RxDownloadProvider;
import com.seldeno.next.download.ui.DownloadManagerActivity;
import com.seldeno.next.rxdownload.RxDownload;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.start.Backend;
import com.seldeno.next.ui.HomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.functions.Consumer;

import static com.seldeno.next.Steps.*;
import static com.seldeno.next.start.Device.*;
import static org.junit.Assert.*;

/** The package receiver HomeActivity registers: installs and removals of downloaded apps. */
@RunWith(RobolectricTestRunner.class)
public class ApkInstallerReceiverTest {

    @Test
    public void installAndRemovalPostEventsReportAndUpdateRecords() throws Exception {
        newProcess();
        network(ConnectivityManager.TYPE_WIFI);
        RxDownload rx = RxDownloadProvider.getRxDownLoad();
        String url = Backend.start().getBaseUrl() + "files/com.taobao.taobao.apk";
        // blockingSubscribe waits until the download call completes, so the record exists before
        // either activity is built; its version code 182 matches the one installed below.
        rx.download(new DownloadBean.Builder(url).setSaveName("com.taobao.taobao").setAppName("淘宝").setPackName("com.taobao.taobao")
                .setSource("yyb").setClassCode("shopping").setVersionCode("182")
                .setAppReportInterface(DownloadReporter.getInstance(RuntimeEnvironment.getApplication())).build()).blockingSubscribe();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        until("row", () -> texts(laid(manager)).contains("淘宝"));
        List<String> events = new ArrayList<>();
        // A separate RxManager subscribes to both event names and records each as "name package"
        // in arrival order.
        RxManager bus = new RxManager();
        for (String e : new String[]{"APP_REMOVED_EVENT", "RXBUS_UNINSTALL_APP_REFRESH_DETAIL"}) {
            bus.on(e, (Consumer<String>) pkg -> events.add(e + " " + pkg));
        }

        // An added package with no download record: the type=4 count checked at the end shows that
        // it reports nothing.
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.seldeno.next")));
        // The package is put into the package manager before its add broadcast, with the same
        // version code as the record.
        install("com.taobao.taobao", null, 182);
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.taobao.taobao")));
        // Installing removes the row from the download list, which then shows only its empty-list
        // text.
        until("row gone", () -> texts(laid(manager)).contains("暂无下载任务"));
        String installed = report("GET Report/ReportApp?source=yyb&packName=com.taobao.taobao", "type=4");
        // The install report must carry an md5 of exactly 32 lowercase hex digits.
        assertTrue(installed, installed.matches(".*md5=[0-9a-f]{32}&.*"));
        until("record installed", () -> rx.getDownloadRecord(url).blockingFirst().getFlag() == DownloadEvent.INSTALLED);

        // an update in place: the old version's removal is flagged as replacing, then the new version is added
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.taobao.taobao")).putExtra(Intent.EXTRA_REPLACING, true));
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.taobao.taobao")).putExtra(Intent.EXTRA_REPLACING, true));
        // The replacing pair counts as a second install: a second type=4 report, the flag still
        // INSTALLED, no removal events and no type=8 report.
        until("update reported", () -> reports("GET Report/ReportApp").stream().filter(r -> r.contains("type=4")).count() == 2);
        assertEquals(DownloadEvent.INSTALLED, rx.getDownloadRecord(url).blockingFirst().getFlag());
        assertTrue(events.isEmpty());
        assertTrue(reports("GET Report/ReportApp").stream().noneMatch(r -> r.contains("type=8")));

        // A plain removal, without EXTRA_REPLACING, must report type=8 with an empty md5, delete
        // the record, and post both events once in the order asserted below.
        home.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.taobao.taobao")));
        report("GET Report/ReportApp?source=yyb&packName=com.taobao.taobao&appName=淘宝&classCode=shopping&md5=&type=8");
        until("record deleted", () -> rx.getTotalDownloadRecords().blockingFirst().isEmpty());
        until("events", () -> events.size() == 2);
        assertEquals("[APP_REMOVED_EVENT com.taobao.taobao, RXBUS_UNINSTALL_APP_REFRESH_DETAIL com.taobao.taobao]", events.toString());
        assertEquals(2, reports("GET Report/ReportApp").stream().filter(r -> r.contains("type=4")).count());
    }
}
