/*
 * Checks the download button of a search result row through a download's whole course, from the
 * first tap to opening the installed app. Off Wi-Fi it asks before each start, it can pause while
 * waiting, and it goes on to install and then open. Each step sends a report, and the button's
 * labels are recorded in order. A second test shows that a denied storage permission creates no
 * download record. A third feeds the same events to DownloadButtonController and
 * DownloadButtonHandler and expects the same label on both buttons.
 */
package com.seldeno.next.app.home.download;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.widget.Button;
import android.widget.TextView;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.ui.SearchBarActivity;
import com.seldeno.next.bean.SearchMatchedBean;
import com.seldeno.next.download.DownloadButtonHandler;
import com.seldeno.next.rxdownload.RxDownload;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.rxdownload.entity.DownloadStatus;
import com.seldeno.next.start.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

import static com.seldeno.next.app.home.HomeSteps.*;
import static com.seldeno.next.start.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Downloads from the search list: the button follows the download, asks off Wi-Fi, reports each step. */
@RunWith(RobolectricTestRunner.class)
public class DownloadButtonControllerTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        // Each test starts from newProcess(), so no download record or installed package carries
        // over.
        newProcess();
    }

    /**
     * Asserts that the latest dialog asks the no-Wi-Fi question, then confirms it. The first test
     * sets no network, so every start and every resume there must pass through this dialog.
     */
    private static void confirm() {
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.download_no_wifi_confirm),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(com.seldeno.next.common.R.id.lib_dialog_content)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(com.seldeno.next.common.R.id.lib_dialog_confirm).performClick();
    }

    @Test
    public void netAppDownloadsOffWifiAfterAskingPausesResumesInstallsAndOpens() {
        // Searching for "阴阳" must list the network app 阴阳师. Its row is found by that text, and the
        // button is taken from the row layout around it.
        SearchBarActivity screen = Robolectric.buildActivity(SearchBarActivity.class, new Intent().putExtra("searchWord", "阴阳")).setup().get();
        until("net app", () -> shown(screen, screen.findViewById(R.id.search_recycler)).contains("阴阳师"));
        Button button = (Button) ancestor(find(screen.findViewById(R.id.search_recycler), "阴阳师"), R.id.recycler_item_ly)
                .findViewById(R.id.recycler_item_btn);
        // The list collects the button's successive texts; the full sequence is matched once at
        // the end.
        List<String> labels = labels(button);
        RxDownload rx = RxDownloadHolder.getRxDownLoad();
        synchronized (rx) { // holds the download back, as a slow network would, so it can be paused while it waits
            button.performClick();
            confirm();
            until("waiting", () -> labels.contains("等待"));
            // A second tap while the held download waits pauses it, which the label 继续 shows once
            // the lock is released.
            button.performClick();
        }
        until("paused", () -> "继续".equals(button.getText().toString()));
        // Resuming is a fresh start off Wi-Fi, so the dialog must be confirmed again.
        button.performClick();
        confirm();
        until("downloaded", () -> "安装".equals(button.getText().toString()));
        // Reports arrive in the order 0, 1, 2, as the wait's message names them: start, downloaded
        // and install, with exactly one start even though the download was resumed.
        until("start, downloaded and install reports", () -> appReports("com.netease.onmyoji").equals(Arrays.asList(0, 1, 2)));
        // Checks the start report's query fields (source, package, name and class code) and that
        // it was sent once.
        assertTrue(reports("GET Report/ReportApp?source=yyb&packName=com.netease.onmyoji&appName=阴阳师&classCode=game&type=0&").size() == 1);
        // On completion the installer opens by itself: a view intent on the saved file, whose path
        // ends with the package name.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertTrue(installer.getData().getPath().endsWith("com.netease.onmyoji"));
        // Each further tap on 安装 reopens the same file and adds another install report, hence the
        // second 2.
        button.performClick(); // the installer again, on the user's tap
        assertEquals(installer.getData(), shadowOf(app).getNextStartedActivity().getData());
        until("install report", () -> appReports("com.netease.onmyoji").equals(Arrays.asList(0, 1, 2, 2)));

        // Installing the package and broadcasting its addition turns the label to 打开. Tapping it
        // then starts the package's main activity and adds reports 3 and 4.
        install("com.netease.onmyoji", "阴阳师", 150);
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.netease.onmyoji")));
        until("installed", () -> "打开".equals(button.getText().toString()));
        button.performClick();
        assertEquals("com.netease.onmyoji.Main", shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        until("installed and open reports", () -> appReports("com.netease.onmyoji").equals(Arrays.asList(0, 1, 2, 2, 3, 4)));
        // The pattern pins the order: waiting, paused, waiting again after resume, a running
        // download offering 暂停, then a percentage, then install and open; anything may precede 安装.
        assertTrue(labels.toString(), labels.toString().matches("\\[等待, 继续, 等待, 暂停, [0-9.]+%, .*安装, 打开]"));
    }

    @Test
    public void aDeniedStoragePermissionStartsNothing() throws Exception {
        // On Wi-Fi no dialog appears, so the denied storage permission is the only thing that can
        // stop the start.
        network(ConnectivityManager.TYPE_WIFI);
        shadowOf(app).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        SearchBarActivity screen = Robolectric.buildActivity(SearchBarActivity.class, new Intent().putExtra("searchWord", "阴阳")).setup().get();
        until("net app", () -> shown(screen, screen.findViewById(R.id.search_recycler)).contains("阴阳师"));
        Button button = (Button) ancestor(find(screen.findViewById(R.id.search_recycler), "阴阳师"), R.id.recycler_item_ly)
                .findViewById(R.id.recycler_item_btn);
        // The tap asks for the permission and deny() refuses it. The label must stay 下载, and the
        // record for the apk URL must have no URL, meaning nothing was stored.
        tap(button);
        deny(screen);
        assertEquals("下载", button.getText().toString());
        assertEquals(null, RxDownloadHolder.getRxDownLoad().getDownloadRecord(Backend.start().getBaseUrl() + "files/com.netease.onmyoji.apk").blockingFirst().getUrl());
    }

    @Test
    public void buttonLabelFollowsTheDownloadFlag() {
        SearchMatchedBean bean = new SearchMatchedBean();
        bean.setDownlink("http://127.0.0.1:1/none.apk");
        Button searchRow = new Button(app), detailRow = new Button(app);
        // Both buttons are given the same events: the controller drives the search row, the
        // handler drives the detail row.
        DownloadButtonController controller = new DownloadButtonController(app, bean, searchRow, null);
        DownloadButtonHandler handler = new DownloadButtonHandler(new TextView(app), detailRow);
        // The two arrays are paired by index, so each flag must produce the label at the same
        // place on both buttons. The flag is used as the failure message.
        int[] flags = {9990, 9991, 9992, 9993, 9994, 9995, 9996, 9998, 9999, 9997};
        String[] labels = {"下载", "等待", "暂停", "继续", "下载", "安装", "失败", "打开", "下载", "下载"};
        for (int i = 0; i < flags.length; i++) {
            DownloadEvent event = new DownloadEvent(flags[i], new DownloadStatus(false, 1, 4, 0), null);
            controller.setEvent(event);
            handler.setEvent(event);
            assertEquals(flags[i] + "", labels[i], searchRow.getText().toString());
            assertEquals(flags[i] + "", labels[i], detailRow.getText().toString());
        }
    }
}
