/*
 * Subscribes to the add and removal bus events through an RxManager and delivers package
 * broadcasts through HomeSteps.broadcast. Each test then checks the posted events, the ReportApp
 * types for each package, and how the package's download record and file change. The bus is
 * cleared at the end of each test.
 */
package com.seldeno.next.app.home.broadcast;

import android.content.Intent;
import android.net.Uri;

import com.seldeno.next.app.home.download.RxDownloadHolder;
import com.seldeno.next.common.baserx.RxManager;
import com.seldeno.next.rxdownload.RxDownload;
import com.seldeno.next.rxdownload.entity.DownloadRecord;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static com.seldeno.next.app.home.HomeSteps.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** The package receiver: bus events, installed/uninstall reports, the download records. */
@RunWith(RobolectricTestRunner.class)
public class SearchReceiverTest {
    /**
     * The events as "add <pkg>" and "removed <pkg>", in arrival order.
     */
    private final List<String> events = new ArrayList<>();
    private final RxManager bus = new RxManager();

    @Before
    public void setUp() throws Exception {
        newProcess();
        // The subscriptions are made after newProcess so that they listen in the fresh process.
        bus.on("APP_ADD_EVENT", p -> events.add("add " + p));
        bus.on("APP_REMOVED_EVENT", p -> events.add("removed " + p));
    }

    private static void send(String action, String pkg) {
        broadcast(new Intent(action, Uri.parse("package:" + pkg)));
    }

    @Test
    public void installReplaceAndRemovalPostEventsReportAndFollowTheRecord() throws Exception {
        RxDownload rx = RxDownloadHolder.getRxDownLoad();
        // A completed download gives the receiver a record to update.
        DownloadRecord record = downloaded("com.netease.dhxy.apk", "com.netease.dhxy", "大话西游");
        // The file is kept so that its deletion can be checked after removal.
        File apk = rx.getRealFiles(record.getUrl())[0];
        send(Intent.ACTION_PACKAGE_ADDED, "com.netease.dhxy");
        until("installed", () -> events.contains("add com.netease.dhxy") && appReports("com.netease.dhxy").equals(Arrays.asList(4)));
        // After the install, the record's flag reads 9998.
        assertEquals(9998, rx.getDownloadRecord(record.getUrl()).blockingFirst().getFlag());
        // an update: the system removes the old version (replacing), then says it was replaced
        broadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.netease.dhxy")).putExtra(Intent.EXTRA_REPLACING, true));
        send(Intent.ACTION_PACKAGE_REPLACED, "com.netease.dhxy");
        // The replacing removal posts no event, and the replacement adds a second type-4 report.
        until("replaced", () -> appReports("com.netease.dhxy").equals(Arrays.asList(4, 4)));
        assertEquals(9998, rx.getDownloadRecord(record.getUrl()).blockingFirst().getFlag());
        assertFalse(events.contains("removed com.netease.dhxy"));
        send(Intent.ACTION_PACKAGE_REMOVED, "com.netease.dhxy");
        // A full removal posts the event, adds a type-8 report, drops the record and deletes the
        // APK.
        until("removed", () -> events.contains("removed com.netease.dhxy") && appReports("com.netease.dhxy").equals(Arrays.asList(4, 4, 8))
                && rx.getDownloadRecord(record.getUrl()).blockingFirst().getUrl() == null);
        assertFalse(apk.exists());
        bus.clear();
    }

    @Test
    public void theProgramsOwnUpgradeDropsItsRecordAndPostsNothing() throws Exception {
        RxDownload rx = RxDownloadHolder.getRxDownLoad();
        // Downloaded with no app name, like the program's own upgrade.
        DownloadRecord own = downloaded("com.seldeno.next.apk", "com.seldeno.next.app.home", null);
        DownloadRecord other = downloaded("com.taobao.taobao.apk", "com.taobao.taobao", "淘宝");
        send(Intent.ACTION_PACKAGE_ADDED, "com.seldeno.next.app.home");
        send(Intent.ACTION_PACKAGE_REPLACED, "com.seldeno.next.app.home");
        // The own package's add and replace must only drop its record.
        until("own record dropped", () -> rx.getDownloadRecord(own.getUrl()).blockingFirst().getUrl() == null);
        send(Intent.ACTION_PACKAGE_REMOVED, "com.taobao.taobao"); // downloaded, never installed: the record stays
        until("removed", () -> events.contains("removed com.taobao.taobao"));
        // Only the other package's removal reaches the bus. Its record keeps flag 9995, and no
        // ReportApp report was sent at all.
        assertEquals(Arrays.asList("removed com.taobao.taobao"), events);
        assertEquals(9995, rx.getDownloadRecord(other.getUrl()).blockingFirst().getFlag());
        assertTrue(reports("GET Report/ReportApp").isEmpty());
        bus.clear();
    }
}
