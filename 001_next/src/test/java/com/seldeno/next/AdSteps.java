package com.seldeno.next;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldeno.next.ad.AdManager2;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.common.commonutils.JsonUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.download.RxDownloadProvider;
import com.seldeno.next.start.Backend;
import com.seldeno.next.util.ContextHolder;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of the ad, push and report tests: backend, waiting, the ad config, what the stand-ins recorded. */
public final class AdSteps {
    private static int seen;

    /**
     * Starts the backend stand-in (once per JVM); later report checks look only at what comes after this. Each
     * test's Application is a new process: drop the singletons Robolectric keeps from the test before, and run the
     * main-process set-up the Application skipped for the first test's cached ActivityManager.
     */
    public static void start() throws Exception {
        seen = Backend.start().reports().size();
        for (String c : new String[]{"common.baserx.RxBus", "database.NewsChannelDao", "database.NewsHistoryManager",
                "database.SearchDao", "UpgradeManager", "download.DownloadReporter", "ad.AdManager2", "rxdownload.RxDownload"}) {
            ReflectionHelpers.setStaticField(Class.forName("com.seldeno.next." + c), "instance", null);
        }
        ReflectionHelpers.setStaticField(RxDownloadProvider.class, "rxDownLoad", null);
        Application app = RuntimeEnvironment.getApplication();
        if (ContextHolder.getContext() != app) {
            ReflectionHelpers.setStaticField(AggHomeApplication.class, "activityManager", null);
            ReflectionHelpers.setStaticField(AggHomeApplication.class, "adConfigPresenter", null);
            AggHomeApplication.initApplication(app);
        }
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** Waits for the ad config the program fetched at its start; json (lenient) then stands in for it as the cached one. */
    public static void config(String json) {
        until("ad config", () -> !PrefsUtil.getInstance().getString("hot_news_ad_config_key", "").isEmpty());
        if (json != null) {
            List<AdConfigBean> list = JSON.parseArray(json, AdConfigBean.class);
            PrefsUtil.getInstance().putString("hot_news_ad_config_key", JsonUtils.toJson(list));
            AdManager2.getInstance().notifyAdConfigChanged(list);
        }
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds (15 s at most). */
    public static void until(String what, BooleanSupplier condition) {
        await(what, () -> condition.getAsBoolean() ? true : null);
    }

    public static <T> T await(String what, Supplier<T> value) {
        long end = System.nanoTime() + 15_000_000_000L;
        while (true) {
            idle();
            T v = value.get();
            if (v != null) return v;
            if (System.nanoTime() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(30);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** The next activity the activity (or, with null, the application) started, waiting for it. */
    public static Intent started(Activity activity) {
        return await("a started activity", () -> activity == null
                ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                : shadowOf(activity).getNextStartedActivity());
    }

    /** The first report since start() that begins with prefix and holds every part, waiting for it. */
    public static String report(String prefix, String... parts) {
        return await(prefix + " report", () -> {
            try {
                List<String> all = Backend.start().reports();
                for (String r : all.subList(seen, all.size())) {
                    boolean ok = r.startsWith(prefix);
                    for (String p : parts) ok &= r.contains(p);
                    if (ok) return r;
                }
                return null;
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        });
    }

    /** The messages a stand-in logged under its tag in this test, e.g. "MobclickAgent" gives "event <id>". */
    public static List<String> logs(String tag) {
        List<String> out = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) out.add(item.msg);
        return out;
    }

    /** Lays the window out at 1080x1920 and gives the visible text view showing exactly this text, or null. */
    public static TextView text(Activity activity, String text) {
        View decor = activity.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return find(decor, text);
    }

    public static TextView find(View v, String text) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) return (TextView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                TextView found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The nearest ancestor of v (or v) with this id. */
    public static View row(View v, int id) {
        while (v.getId() != id) v = (View) v.getParent();
        return v;
    }
}
