/*
 * Checks the download manager screen against the records held by RxDownload. setUp switches to
 * Wi-Fi and keeps the shared RxDownload and the backend base URL. bean builds records with
 * DownloadReporter attached, so they send report calls. rowOf climbs from a row's name to the
 * RecyclerView item, so the item's button and long press can be reached. The tests cover opening
 * from the mine tab, install and delete, the button label following each record's state, and which
 * records the list hides, deletes or marks installed.
 */
package com.seldeno.next.download.ui;

import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.Button;

import com.seldeno.next.R;
import com.seldeno.next.download.DownloadReporter;
import com.seldeno.next.download.RxDownloadProvider;
import com.seldeno.next.rxdownload.RxDownload;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.start.Backend;
import com.seldeno.next.ui.HomeActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.List;

import io.reactivex.Observable;

import static com.seldeno.next.Steps.*;
import static com.seldeno.next.start.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The download manager: its rows, their buttons, delete, and which records it lists. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {
    private RxDownload rx;
    private String base;

    @Before
    public void setUp() throws Exception {
        newProcess();
        network(ConnectivityManager.TYPE_WIFI);
        rx = RxDownloadProvider.getRxDownLoad();
        base = Backend.start().getBaseUrl();
    }

    /**
     * The save name and app name are the same value, so a row can be found by the name it shows.
     */
    private DownloadBean bean(String url, String name, String pkg, String verCode, String source) {
        return new DownloadBean.Builder(url).setSaveName(name).setAppName(name).setPackName(pkg).setVersionCode(verCode)
                .setSource(source).setClassCode("tool").setAppReportInterface(DownloadReporter.getInstance(RuntimeEnvironment.getApplication())).build();
    }

    private static Button button(DownloadManagerActivity manager, String name) {
        return (Button) rowOf(manager, name).findViewById(R.id.bt_app_download);
    }

    private static View rowOf(DownloadManagerActivity manager, String name) {
        // The name must have a row inside a RecyclerView; the climb then stops at the
        // RecyclerView's direct child, which is the whole list item.
        View v = row(laid(manager), name, R.id.tv_name_app_download);
        while (!(v.getParent() instanceof android.support.v7.widget.RecyclerView)) v = (View) v.getParent();
        return v;
    }

    @Test
    public void mineOpensListRowInstallsLongPressDeletesThenEmpty() throws Exception {
        // blockingSubscribe lets the download finish before the screen opens, so the row shows a
        // completed record.
        rx.download(bean(base + "files/com.taobao.taobao.apk", "淘宝", "com.taobao.taobao", "182", "yyb")).blockingSubscribe();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_mine).performClick();
        until("mine tab", () -> home.findViewById(R.id.cil_mine_download) != null);
        home.findViewById(R.id.cil_mine_download).performClick();
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class, started(home, DownloadManagerActivity.class)).setup().get();
        until("row", () -> texts(laid(manager)).contains("淘宝"));
        // A finished download shows a speed of 0KB/S.
        assertTrue(texts(laid(manager)).contains("0KB/S"));
        Button install = button(manager, "淘宝");
        assertEquals("安装", install.getText().toString());
        install.performClick();
        // Install sends the type 2 report and hands the saved file to the installer; that path is
        // kept so deletion can be checked.
        report("GET Report/ReportApp?source=yyb&packName=com.taobao.taobao&appName=淘宝&classCode=tool&md5=&type=2");
        File apk = new File(installer());
        assertTrue(apk.exists());

        // The long press opens a popup window, and its delete button must remove both the record
        // and the file.
        rowOf(manager, "淘宝").performLongClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.bt_downloading_delete).performClick();
        until("empty view", () -> texts(laid(manager)).contains("暂无下载任务"));
        assertFalse(apk.exists());
        assertTrue(rx.getTotalDownloadRecords().blockingFirst().isEmpty());
    }

    @Test
    public void buttonFollowsTheDownloadFlagPausesAndResumes() throws Exception {
        // A loopback socket that never accepts. With a backlog of 5 the connection still
        // completes, so the download stays in progress long enough to pause and resume.
        // try-with-resources closes the socket afterwards.
        try (ServerSocket silent = new ServerSocket(0, 5, InetAddress.getLoopbackAddress())) {
            // Three records in three states: completed, failed, and stalled on the silent socket.
            rx.download(bean(base + "files/com.taobao.taobao.apk", "淘宝", "com.taobao.taobao", "182", "yyb")).blockingSubscribe();
            rx.download(bean(base + "files/none.apk", "坏包", "com.example.none", "1", "yyb")).subscribe(s -> { }, e -> { });
            rx.download(bean("http://127.0.0.1:" + silent.getLocalPort() + "/slow.apk", "慢应用", "com.example.slow", "1", "yyb")).subscribe(s -> { }, e -> { });
            // The failed record is waited for so that every row has its final label before the
            // manager opens.
            until("failed", () -> rx.getDownloadRecord(base + "files/none.apk").blockingFirst().getFlag() == DownloadEvent.FAILED);
            DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
            until("rows", () -> texts(laid(manager)).contains("慢应用"));
            assertEquals("安装", button(manager, "淘宝").getText().toString());
            assertEquals("失败", button(manager, "坏包").getText().toString());
            Button slow = button(manager, "慢应用");
            // The label reads 暂停 while downloading. One click pauses it and the label turns to 继续;
            // a second click resumes it.
            until("downloading", () -> "暂停".equals(slow.getText().toString()));
            slow.performClick();
            until("paused", () -> "继续".equals(slow.getText().toString()));
            slow.performClick();
            until("resumed", () -> "暂停".equals(slow.getText().toString()));
        }
    }

    @Test
    public void listLeavesOutPatchesHotUpgradesOldSelfApksAndMarksInstalledApps() throws Exception {
        // the row shows next's own icon, which Robolectric's package manager has only when given
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setApplicationIcon("com.seldeno.next", new ColorDrawable());
        // Installed codes 100 and 1, against record codes of 90 and 50 below: the first package is
        // installed newer than its record, the second older.
        install("com.tencent.mm", null, 100);
        install("com.tencent.mobileqq", null, 1);
        // Each entry is display name, package, version code and source.
        String[][] records = {{"Patch.zip", "com.seldeno.next.app.home", "1", "upgrade"}, {"热更新", "com.seldeno.next", "10900", "source_for_hot_upgrade"},
                {"旧版本", "com.seldeno.next", "10890", "local"}, {"新版本", "com.seldeno.next", "10900", "local"},
                {"微信", "com.tencent.mm", "90", "yyb"}, {"QQ", "com.tencent.mobileqq", "50", "yyb"}};
        for (int i = 0; i < records.length; i++) {
            String[] r = records[i];
            // transformService is applied to a plain Observable so each bean gets a record. Each
            // URL is distinct, so each bean keeps its own record; the wait below needs all of them
            // FAILED.
            Observable.just(true).compose(rx.transformService(bean(base + "files/none" + i + ".apk", r[0], r[1], r[2], r[3]))).subscribe();
        }
        until("downloads failed", () -> rx.getTotalDownloadRecords().blockingFirst().stream().allMatch(r -> r.getFlag() == DownloadEvent.FAILED));
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        until("rows", () -> texts(laid(manager)).contains("QQ"));
        List<String> shown = texts(laid(manager));
        assertTrue(shown.contains("新版本"));
        // Hidden: the upgrade and hot-upgrade sources, the self build at 10890 beside one at
        // 10900, and the package installed at 100 over its record's 90.
        for (String gone : new String[]{"Patch.zip", "热更新", "旧版本", "微信"}) assertFalse(gone, shown.contains(gone));
        // Six records drop to three, so the patch, hot-upgrade and older self records are deleted,
        // not only left off the list.
        until("old records deleted", () -> rx.getTotalDownloadRecords().blockingFirst().size() == 3);
        // The record at 90 stays, but it is flagged INSTALLED because that package is installed at
        // 100.
        assertEquals(DownloadEvent.INSTALLED, rx.getDownloadRecord(base + "files/none4.apk").blockingFirst().getFlag());
    }
}
