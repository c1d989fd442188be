package com.seldeno.next.search.searcher;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.seldeno.next.AggHomeApplication;
import com.seldeno.next.R;
import com.seldeno.next.start.Backend;
import com.seldeno.next.ui.HomeActivity;
import com.seldeno.next.util.ContextHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.util.ReflectionHelpers;

import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps the search tests share: the program started with the search panel open, polling, rows, reports. */
public final class SearchSteps {

    /** A fresh process: the backend up, process-wide singletons the previous test left dropped. */
    public static void newProcess() throws Exception {
        Backend.start();
        RxJavaPlugins.reset();
        clock = null;
        String[][] statics = {{"com.seldeno.next.common.baserx.RxBus", "instance"}, {"com.seldeno.next.database.SearchDao", "instance"},
                {"com.seldeno.next.util.ContextUtils", "packageManager"}, {"com.seldeno.next.rxdownload.RxDownload", "instance"},
                {"com.seldeno.next.download.RxDownloadProvider", "rxDownLoad"}, {"com.seldeno.next.database.NewsHistoryManager", "instance"},
                {"com.seldeno.next.database.NewsChannelDao", "instance"}};
        for (String[] s : statics) ReflectionHelpers.setStaticField(Class.forName(s[0]), s[1], null);
        // the application's main-process set-up (prefs among it) is skipped when it finds an earlier test's ActivityManager
        ReflectionHelpers.setStaticField(AggHomeApplication.class, "activityManager", null);
        if (ContextHolder.getContext() != RuntimeEnvironment.getApplication()) {
            ReflectionHelpers.setStaticField(AggHomeApplication.class, "adConfigPresenter", null);
            AggHomeApplication.initApplication(RuntimeEnvironment.getApplication());
        }
        ((android.util.SparseArray<?>) ReflectionHelpers.getStaticField(com.seldeno.next.api.Api.class, "sRetrofitManager")).clear();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Rx's computation scheduler (the program's timers) as a clock the test moves; until() runs what is due. */
    public static TestScheduler useClock() throws Exception {
        newProcess();
        clock = new TestScheduler();
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        return clock;
    }

    private static TestScheduler clock;

    /** HomeActivity started as the splash starts it, its search entry tapped; returns the activity. */
    public static HomeActivity openPanel() throws Exception {
        newProcess();
        return panel().get();
    }

    /** As openPanel, in the process as it is; returns the activity's controller. */
    public static ActivityController<HomeActivity> panel() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        home.findViewById(R.id.hfv_home).performClick();
        until("panel open", () -> home.findViewById(R.id.search_menu_layout).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.search_using_edittext) != null);
        return c;
    }

    /** Types the word into the panel's box (focused, as a tap focuses it). */
    public static EditText type(Activity a, String word) {
        EditText box = a.findViewById(R.id.search_using_edittext);
        box.requestFocus();
        box.setText(word);
        return box;
    }

    /** The next activity started whose class is cls, waiting for it (others started before are skipped). */
    public static Intent started(Activity a, Class<?> cls) {
        Intent[] found = new Intent[1];
        until(cls.getSimpleName() + " started", () -> {
            for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) found[0] = i;
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Clicks the view with this id in the row of the list that shows text. */
    public static void click(RecyclerView list, String text, int id) {
        row(list, text).findViewById(id).performClick();
    }

    /** Idles the main looper until the condition holds (10 s at most). */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            if (clock != null) clock.triggerActions();
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The laid-out rows of a list, each as the texts of its visible text views joined by "|". */
    public static List<String> rows(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (row.getVisibility() != View.VISIBLE || row.getHeight() == 0) continue;
            StringBuilder sb = new StringBuilder();
            texts(row, sb);
            if (sb.length() > 0) out.add(sb.substring(1));
        }
        return out;
    }

    /** The row of the list whose texts contain this text. */
    public static View row(RecyclerView list, String text) {
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder sb = new StringBuilder();
            texts(list.getChildAt(i), sb);
            if (sb.toString().contains("|" + text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    private static void texts(View v, StringBuilder sb) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) sb.append('|').append(((TextView) v).getText());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), sb);
    }

    /** The reports the backend stand-in recorded that start with the prefix. */
    public static List<String> reports(String prefix) {
        List<String> out = new ArrayList<>();
        try {
            for (String r : Backend.start().reports()) if (r.startsWith(prefix)) out.add(r);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** Installs a user app with a launcher activity, as the package manager then knows it. */
    public static void install(String pkg, String label, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }
}
