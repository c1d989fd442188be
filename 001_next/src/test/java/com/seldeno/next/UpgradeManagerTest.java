/*
 * Drives the app's self-upgrade flows end to end under Robolectric, each test starting from
 * newProcess in setUp. Helpers set the installed version code, bring up a HomeActivity with window
 * focus, and wait for a showing dialog of a given class. The tests click through those dialogs and
 * check badges, toasts, reports, download records and the installer that gets opened. Preferences
 * carry the state between steps: show_new_version_badge turns true once a check has finished, and
 * upgrade_request_time_tag holds the day of the last daily check.
 */
package com.seldeno.next;

import android.Manifest;
import android.content.ContextWrapper;
import android.net.ConnectivityManager;
import android.view.View;

import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.common.commonwidget.CommonTipDialog;
import com.seldeno.next.download.RxDownloadProvider;
import com.seldeno.next.ui.HomeActivity;
import com.seldeno.next.widget.CustomItemLayout;
import com.seldeno.next.widget.UpgradeDialog;
import com.seldeno.uncle.Small;

import io.reactivex.plugins.RxJavaPlugins;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import static com.seldeno.next.Steps.*;
import static com.seldeno.next.start.Device.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** Self-upgrade: the daily check when the home shell gets focus, the manual check in mine, the hot-update path. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    @Before
    public void setUp() throws Exception {
        // Runs before every test, so each one starts from the state newProcess sets up rather than
        // from what an earlier test left behind.
        newProcess();
    }

    private static void versionCode(int code) {
        // Writes the code straight into the package info that Robolectric's package manager
        // returns for the app, so later reads of the app's own versionCode see it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).getInternalMutablePackageInfo("com.seldeno.next").versionCode = code;
        // a client the start-up thread built before this read the old version
        dropApis();
    }

    private static HomeActivity focused() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        // The focus change is sent explicitly after setup(); the tests that build HomeActivity
        // without it exercise only the manual check.
        c.windowFocusChanged(true);
        return c.get();
    }

    /** The dialog shown now, waiting for one of this class. */
    private static <T> T dialog(Class<T> cls) {
        // getLatestDialog is only the most recent dialog, so an earlier dialog of the class does
        // not count; returning null while it is of another class or not showing keeps await
        // polling.
        return await(cls.getSimpleName(), () -> cls.isInstance(ShadowDialog.getLatestDialog()) && ShadowDialog.getLatestDialog().isShowing()
                ? cls.cast(ShadowDialog.getLatestDialog()) : null);
    }

    @Test
    public void dailyCheckOnWifiDownloadsSilentlyThenOffersTheInstaller() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        HomeActivity home = focused();
        // The badge flag turning true marks the finished daily check, after which the mine button
        // must carry the badge text.
        until("new version", () -> PrefsUtil.getInstance().getBoolean("show_new_version_badge", false));
        assertEquals("新", badge(home.findViewById(R.id.btn_mine)));
        // Confirming the first tip dialog leads to the type=0 upgrade report and then to the
        // installer offer that names the new version.
        dialog(CommonTipDialog.class).findViewById(R.id.lib_dialog_confirm).performClick();
        report("GET Report/ReportApp?source=upgrade&packName=com.seldeno.next", "type=0");
        UpgradeDialog offer = dialog(UpgradeDialog.class);
        assertTrue(texts(offer.getWindow().getDecorView()).contains("发现新版本 v1.0.900"));
        offer.findViewById(R.id.tv_upgrade_confirm).performClick();
        // Confirming the offer must open the installer on the APK saved under AggSearchDownload.
        assertTrue(installer().endsWith("AggSearchDownload/com.seldeno.next.apk"));
    }

    @Test
    public void manualCheckInMineAsksThenDownloadsAndInstalls() throws Exception {
        network(ConnectivityManager.TYPE_MOBILE);
        PrefsUtil.getInstance().putBoolean("SP_HAD_REQUEST_STORAGE_PERMISSIONS", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_mine).performClick();
        View check = await("mine tab", () -> home.findViewById(R.id.cil_mine_check_update));
        check.performClick();
        UpgradeDialog ask = dialog(UpgradeDialog.class);
        // Unlike the exact match in the daily test, the release-notes line is searched as a
        // substring of the joined texts, since it need not fill a whole text view.
        assertTrue(texts(ask.getWindow().getDecorView()).toString().contains("1. 新增搞笑视频频道"));
        ask.findViewById(R.id.tv_upgrade_confirm).performClick();
        toast("新版本正在下载，可在下载管理中查看");
        // The manual path goes through the download list, so the download item in mine must count
        // one task; its report below carries type=2, where the daily path sent type=0.
        until("download badge", () -> "1".equals(badge(((CustomItemLayout) home.findViewById(R.id.cil_mine_download)).getTitleTextView())));
        report("GET Report/ReportApp?source=upgrade&packName=com.seldeno.next", "type=2");
        assertTrue(installer().endsWith("AggSearchDownload/com.seldeno.next.apk"));
    }

    @Test
    public void aDeniedStoragePermissionDownloadsNoUpgrade() throws Exception {
        List<Throwable> crashes = new ArrayList<>();
        // Collects errors RxJava could not deliver to a subscriber, which would otherwise go to
        // the default handler; the test then requires that none arrived.
        RxJavaPlugins.setErrorHandler(crashes::add);
        network(ConnectivityManager.TYPE_MOBILE);
        PrefsUtil.getInstance().putBoolean("SP_HAD_REQUEST_STORAGE_PERMISSIONS", true);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_mine).performClick();
        await("mine tab", () -> (View) home.findViewById(R.id.cil_mine_check_update)).performClick();
        UpgradeDialog ask = dialog(UpgradeDialog.class);
        // taken back in the settings while the offer is shown
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        deny(home, ask.findViewById(R.id.tv_upgrade_confirm));
        // After the denied tap, no error may have reached RxJava and the download store must hold
        // no record at all.
        assertEquals(Collections.emptyList(), crashes);
        assertTrue(RxDownloadProvider.getRxDownLoad().getTotalDownloadRecords().blockingFirst().isEmpty());
    }

    @Test
    public void aCheckFromALaterActivityAsksOnThatActivity() throws Exception {
        ActivityController<HomeActivity> first = Robolectric.buildActivity(HomeActivity.class).setup();
        first.windowFocusChanged(true);
        // The daily check's dialog on the first activity is left unanswered and that activity is
        // destroyed under it, so a later check cannot reuse it.
        CommonTipDialog unanswered = dialog(CommonTipDialog.class);
        first.pause().stop().destroy();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_mine).performClick();
        await("mine tab", () -> (View) home.findViewById(R.id.cil_mine_check_update)).performClick();
        CommonTipDialog ask = await("an ask on the later activity", () -> {
            CommonTipDialog d = dialog(CommonTipDialog.class);
            // A dialog's context wraps the activity it was built with, so its base context tells
            // which activity owns the ask; each round of await waits for a showing dialog again.
            return ((ContextWrapper) d.getContext()).getBaseContext() == home ? d : null;
        });
        // A different dialog object shows the check built a new ask instead of returning the one
        // tied to the destroyed activity.
        assertNotSame(unanswered, ask);
    }

    @Test
    public void manualCheckOnTheNewestVersionSaysSo() throws Exception {
        // With the installed code raised to 10900 the manual check finds no newer version: it
        // shows a toast, and getLatestDialog staying null means no dialog was created.
        versionCode(10900);
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        home.findViewById(R.id.btn_mine).performClick();
        await("mine tab", () -> (View) home.findViewById(R.id.cil_mine_check_update)).performClick();
        toast("当前已是最新版本");
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void dailyCheckRunsOncePerDay() throws Exception {
        focused();
        until("checked", () -> PrefsUtil.getInstance().getBoolean("show_new_version_badge", false));
        // the same day: no second check starts (the flag is set before its request is made)
        assertFalse(ReflectionHelpers.<Boolean>getField(focused(), "upgradeChecking"));
        // Clearing the badge flag and moving the stored check day into the past make the next
        // focus count as a new day; the flag turning true again shows the check ran.
        PrefsUtil.getInstance().putBoolean("show_new_version_badge", false);
        PrefsUtil.getInstance().putString("upgrade_request_time_tag", "2000-01-01");
        focused();
        until("checked next day", () -> PrefsUtil.getInstance().getBoolean("show_new_version_badge", false));
    }

    @Test
    public void hotUpdateTaskPatchesThePlugInAndReports() throws Exception {
        network(ConnectivityManager.TYPE_WIFI);
        // With Wi-Fi and an installed code of 1000, focusing the home shell must report success
        // for task 101 and leave the home plug-in's bundle at version 2.
        versionCode(1000);
        focused();
        report("GET Report/ReportUpgrade", "taskID=101", "isSuccess=1");
        assertEquals(2, (int) Small.getBundleVersions().get("com.seldeno.next.app.home"));
    }
}
