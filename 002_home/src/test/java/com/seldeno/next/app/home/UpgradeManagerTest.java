/*
 * Tests home's upgrade checks, each in a fresh process from newProcess. A window focus on home
 * applies a hot patch and reports it, and the download list must still render afterwards. A
 * failing upgrade report must not crash. A full-APK task is driven through the private
 * completeDownload step across network, permission, file and MD5 states.
 */
package com.seldeno.next.app.home;

import android.app.Dialog;
import android.content.Intent;
import android.content.res.TypedArray;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.seldeno.next.app.home.api.Api;
import com.seldeno.next.app.home.download.RxDownloadHolder;
import com.seldeno.next.app.home.download.ui.DownloadManagerActivity;
import com.seldeno.next.app.home.ui.SearchMainActivity;
import com.seldeno.next.app.home.upgrade.UpgradeTipDialog;
import com.seldeno.next.app.home.util.StorageUtils;
import com.seldeno.next.bean.UpdateTaskBean;
import com.seldeno.uncle.Small;
import com.seldeno.uncle.util.FileUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.Collections;

import static com.seldeno.next.app.home.HomeSteps.*;
import static com.seldeno.next.start.Device.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The upgrade at the home screen's first focus: the stand-in's hot patch for home, and a full-APK task. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeManagerTest {

    @Before
    public void setUp() throws Exception {
        newProcess();
    }

    @Test
    public void firstFocusAppliesTheHotPatchToTheBundleAndReportsIt() {
        // setup() alone does not give the window focus, and the upgrade check starts only on
        // focus.
        Robolectric.buildActivity(SearchMainActivity.class).setup().windowFocusChanged(true);
        until("upgrade report", () -> !reports("GET Report/ReportUpgrade").isEmpty());
        // The report itself is the failure message, so a mismatch prints the actual query.
        // Parameters after retryTimes are not checked.
        assertTrue(reports("GET Report/ReportUpgrade").get(0),
                reports("GET Report/ReportUpgrade").get(0).startsWith("GET Report/ReportUpgrade?taskID=101&oldVersion=1.0.1&toVersion=1.0.2&isSuccess=1&retryTimes=0&"));
        // Exactly one bundle must be recorded, at version 2.
        assertEquals(Collections.singletonMap("com.seldeno.next.app.home", 2), Small.getBundleVersions());
        assertTrue(new File(FileUtils.getDownloadBundlePath().getParentFile(), "small_bundles/libcom_seldeno_next_app_home.so").exists());
        assertEquals("reboot_Application_Success", ShadowToast.getTextOfLatestToast());
        // the lists that read every download record still work with the patch's, which names no app
        broadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, android.net.Uri.parse("package:com.taobao.taobao")));
        DownloadManagerActivity manager = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        // Waits until the list's visible texts include the install label.
        until("download list", () -> shown(manager, manager.findViewById(R.id.recycler)).contains("安装"));
    }

    /** Offline nothing cached answers the upgrade report, so its request fails at once. */
    @Test
    public void aFailedUpgradeReportIsNoCrash() {
        UpgradeManager manager = UpgradeManager.getInstance(RuntimeEnvironment.getApplication());
        network(-1);
        // With the io scheduler replaced, the request is made synchronously on this thread.
        // reset() in finally removes every RxJava hook so that later tests use real schedulers.
        RxJavaPlugins.setIoSchedulerHandler(io -> Schedulers.trampoline()); // the request runs here, its answer comes on idling
        try {
            crashFree(() -> {
                // reportUpdate is private, so it is called by name with an empty task.
                ReflectionHelpers.callInstanceMethod(manager, "reportUpdate", ReflectionHelpers.ClassParameter.from(UpdateTaskBean.class, new UpdateTaskBean()));
                // Idling delivers the failed answer on the main thread while still inside
                // crashFree.
                shadowOf(Looper.getMainLooper()).idle();
            });
        } finally {
            RxJavaPlugins.reset();
        }
    }

    /**
     * Each call runs one pass of the private completeDownload check for the task.
     */
    private static void check(UpgradeManager manager, UpdateTaskBean task) {
        ReflectionHelpers.callInstanceMethod(manager, "completeDownload", ReflectionHelpers.ClassParameter.from(UpdateTaskBean.class, task));
    }

    /** The stand-in hands home only its hot patch, so the full-APK step gets the stand-in's APK task (102) as it is. */
    @Test
    public void fullApkTaskDownloadsOnWifiChecksItsMd5AndItsDialogStartsTheInstaller() {
        SearchMainActivity home = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        // Fetches task 102 synchronously with a zero max-age. The rest of the test relies on its
        // upgrade type being 2.
        UpdateTaskBean task = Api.getDefault(4099).getUpdateReadyTaskTaskWebData("max-age=0", 102, 0).blockingFirst();
        assertEquals(2, task.getUpgradeType());
        UpgradeManager manager = UpgradeManager.getInstance(home);
        File apk = new File(StorageUtils.StoragePaths.COMPLETE_UPGRADE_DIR, "com.seldeno.next.app.home.apk");
        check(manager, task); // off Wi-Fi: nothing
        // A record with a null URL means no download was ever recorded for the task's file.
        assertEquals(null, RxDownloadHolder.getRxDownLoad().getDownloadRecord(task.getFileUrl()).blockingFirst().getUrl());
        network(ConnectivityManager.TYPE_WIFI);
        // On Wi-Fi but without storage permission, the check asks for the permission, and deny()
        // refuses it.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        check(manager, task);
        deny(home); // nothing either
        assertEquals(null, RxDownloadHolder.getRxDownLoad().getDownloadRecord(task.getFileUrl()).blockingFirst().getUrl());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
        check(manager, task);
        // Waits until report types 0 and 1 have both arrived for the home package.
        until("downloaded", () -> appReports("com.seldeno.next.app.home").equals(java.util.Arrays.asList(0, 1)));
        assertTrue(apk.exists());

        // With the file already present, the check shows the upgrade dialog instead of downloading
        // again.
        check(manager, task); // the next check finds it
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof UpgradeTipDialog && dialog.isShowing());
        // The default is true, so reading false proves the dialog's theme sets windowIsFloating to
        // false.
        TypedArray theme = dialog.getContext().obtainStyledAttributes(new int[]{android.R.attr.windowIsFloating});
        assertFalse(theme.getBoolean(0, true)); // 0x7f0a010f
        assertEquals(0x7f0a0160, dialog.getWindow().getAttributes().windowAnimations);
        assertEquals("1. 新增搞笑视频频道\n\n2. 修复已知问题", ((android.widget.TextView) dialog.findViewById(R.id.tv_upgrade_content)).getText().toString().trim());
        dialog.findViewById(R.id.tv_upgrade_confirm).performClick();
        // Confirming must start an activity whose data path is the downloaded APK.
        Intent installer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(apk, new File(installer.getData().getPath()));

        // An MD5 the file cannot match makes the next check delete the file and dismiss the
        // dialog. The latest dialog is still the same object, so no new dialog appeared.
        task.setMd5("0123456789abcdef0123456789abcdef");
        check(manager, task); // a file that doesn't match is refused
        assertFalse(apk.exists());
        assertTrue(dialog == ShadowDialog.getLatestDialog() && !dialog.isShowing());
    }
}
