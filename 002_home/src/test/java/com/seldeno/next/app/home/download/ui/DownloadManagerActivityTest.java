/*
 * Exercises the download manager screen from its empty view through a list of finished downloads
 * and back to empty. A long-press deletes a row together with its file and record, and an app that
 * gets installed leaves the list. A second test shows that a failed download stays failed when its
 * retry is met by a denied storage permission. The screen is rebuilt after records are created so
 * that it reads them as it starts.
 */
package com.seldeno.next.app.home.download.ui;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ProgressBar;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.download.RxDownloadHolder;
import com.seldeno.next.rxdownload.RxDownload;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.rxdownload.entity.DownloadRecord;
import com.seldeno.next.start.Backend;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import io.reactivex.Observable;

import java.io.File;
import java.util.Arrays;
import java.util.List;

import static com.seldeno.next.app.home.HomeSteps.*;
import static com.seldeno.next.start.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The download manager: its rows, delete on long-press, installed apps leaving, the empty view. */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Set by each test before rows() or empty() is called; both helpers read this screen.
     */
    private DownloadManagerActivity manager;

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    /**
     * Texts currently shown in the manager's list, in order, as gathered by shown().
     */
    private List<String> rows() {
        return shown(manager, manager.findViewById(R.id.recycler));
    }

    /**
     * True while the empty-data layout is visible.
     */
    private boolean empty() {
        return manager.findViewById(R.id.rl_empty_data).getVisibility() == View.VISIBLE;
    }

    @Test
    public void listsTheRecordsDeletesOnLongPressDropsInstalledAppsAndShowsTheEmptyView() throws Exception {
        manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        // With no records yet, the fresh screen must show the empty view.
        until("empty", this::empty);
        DownloadRecord dhxy = downloaded("com.netease.dhxy.apk", "com.netease.dhxy", "大话西游");
        DownloadRecord taobao = downloaded("com.taobao.taobao.apk", "com.taobao.taobao", "淘宝");
        // The first real file of the taobao record is kept to check that deletion removes it from
        // disk.
        File taobaoApk = RxDownloadHolder.getRxDownLoad().getRealFiles(taobao.getUrl())[0];

        // A new screen is built so the two finished records are listed as it starts.
        manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        // Each row shows name, a zero speed, the record's formatted status and 安装, in the order
        // the records were made.
        List<String> shown = Arrays.asList("大话西游", "0KB/S", dhxy.getStatus().getFormatStatusString(), "安装",
                "淘宝", "0KB/S", taobao.getStatus().getFormatStatusString(), "安装");
        until("rows", () -> rows().equals(shown));
        View row = find(manager.findViewById(R.id.recycler), "淘宝");
        while (!(row.getParent() instanceof RecyclerView)) row = (View) row.getParent();
        ProgressBar progress = row.findViewById(R.id.downloading_progress);
        // A finished download fills its bar; a positive max keeps this from passing as 0 equals 0.
        assertEquals(progress.getMax(), progress.getProgress());
        assertTrue(progress.getMax() > 0);

        row.performLongClick();
        // The long-press opens a popup whose delete button removes the row, the file and the
        // stored record alike.
        shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.bt_downloading_delete).performClick();
        until("deleted", () -> !rows().contains("淘宝"));
        assertFalse(taobaoApk.exists());
        assertEquals(null, RxDownloadHolder.getRxDownLoad().getDownloadRecord(taobao.getUrl()).blockingFirst().getUrl());

        // Installing 大话西游 and broadcasting its addition removes the last row, so the empty view
        // must return.
        install("com.netease.dhxy", "大话西游", 1120);
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.netease.dhxy")));
        until("installed app leaves", () -> !rows().contains("大话西游") && empty());
    }

    @Test
    public void aFailedDownloadIsNotRetriedWhenStorageIsDenied() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        RxDownload rx = RxDownloadHolder.getRxDownLoad();
        DownloadBean gone = new DownloadBean.Builder(Backend.start().getBaseUrl() + "files/com.gone.apk").setSaveName("com.gone")
                .setPackName("com.gone").setAppName("旧版").build(); // the stand-in has no such file
        // Emitting true through transformService starts the download of this bean, which must end
        // with the FAILED flag.
        Observable.just(true).compose(rx.transformService(gone)).subscribe();
        until("failed", () -> rx.getDownloadRecord(gone.getUrl()).blockingFirst().getFlag() == DownloadEvent.FAILED);
        // The permission is denied only after the failure, so it affects nothing but the retry.
        shadowOf(app).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        until("row", () -> rows().contains("失败"));
        // Tapping the failed row's button asks for the permission, and deny() refuses it. The
        // record must still be FAILED, so no retry began.
        tap(ancestor(find(manager.findViewById(R.id.recycler), "失败"), R.id.bt_app_download));
        deny(manager);
        assertEquals(DownloadEvent.FAILED, rx.getDownloadRecord(gone.getUrl()).blockingFirst().getFlag());
    }
}
