package com.seldeno.next;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldeno.next.api.Api;
import com.seldeno.next.common.badge.BadgeView;
import com.seldeno.next.guide.GuideView;
import com.seldeno.next.irecyclerview.IRecyclerView;
import com.seldeno.next.start.Backend;
import com.seldeno.next.ui.HomeActivity;
import com.seldeno.next.util.ContextHolder;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of next's tests: a fresh process, waiting on background work, the network, what a screen shows. */
public final class Steps {

    /**
     * Each test's Application is a new process: drop the process-wide singletons Robolectric keeps from the test
     * before. The Application caches the first test's ActivityManager, whose process list no longer names this
     * process, so its main-process set-up (prefs, ad config, history db) is skipped: run it as a new process would.
     */
    public static void newProcess() throws Exception {
        Backend.start();
        for (String c : new String[]{"common.baserx.RxBus", "database.NewsChannelDao", "database.NewsHistoryManager",
                "database.SearchDao", "UpgradeManager", "download.DownloadReporter", "ad.AdManager2"}) {
            ReflectionHelpers.setStaticField(Class.forName("com.seldeno.next." + c), "instance", null);
        }
        synchronized (Api.class) { // its http cache is this process's
            ((SparseArray<?>) ReflectionHelpers.getStaticField(Api.class, "sRetrofitManager")).clear();
        }
        Application app = RuntimeEnvironment.getApplication();
        if (ContextHolder.getContext() != app) {
            ReflectionHelpers.setStaticField(AggHomeApplication.class, "activityManager", null);
            ReflectionHelpers.setStaticField(AggHomeApplication.class, "adConfigPresenter", null);
            AggHomeApplication.initApplication(app);
        }
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE");
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void until(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            sleep(20);
        }
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
    }

    /** Network on (Robolectric's mobile default) or off. */
    public static void network(boolean on) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED) : null);
    }

    /** The texts of the visible text views under root, in layout order. */
    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        collect(root, out);
        return out;
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /** Shown, and for a ViewPager's page the current one. */
    private static boolean seen(View v) {
        if (!v.isShown()) return false;
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof ViewPager) {
                ViewPager vp = (ViewPager) c.getParent();
                if (c.getLeft() != vp.getCurrentItem() * vp.getWidth()) return false;
            }
        }
        return true;
    }

    private static void collect(View v, List<String> out) {
        if (!seen(v)) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
        }
    }

    /** HomeActivity as the splash starts it, once its news list shows rows. */
    public static ActivityController<HomeActivity> home() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        until("news rows", () -> rows(c.get()) > 0);
        return c;
    }

    /** A user's tap: some time after the last one (the program drops taps closer than 500 ms), then what it posts runs. */
    public static void tap(View v) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the shown view with this text, or its nearest ancestor that listens for clicks. */
    public static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        if (v == null) fail("no shown view with text " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        tap(v);
    }

    public static View find(View v, String text) {
        if (!seen(v)) return null;
        if (v instanceof TextView && text.equals(((TextView) v).getText().toString())) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The shown list (news or video page on screen). */
    public static IRecyclerView list(Activity a) {
        return shownList(a.getWindow().getDecorView());
    }

    private static IRecyclerView shownList(View v) {
        if (v instanceof IRecyclerView && seen(v)) return (IRecyclerView) v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                IRecyclerView found = shownList(((ViewGroup) v).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Rows of the shown list, headers and footer left out. */
    public static int rows(Activity a) {
        IRecyclerView l = list(a);
        return l == null || l.getAdapter() == null ? 0 : l.getAdapter().getItemCount() - 3;
    }

    /** A finger pulling the shown list down and letting go. */
    public static void pull(Activity a) {
        IRecyclerView l = list(a);
        long t = SystemClock.uptimeMillis();
        int[] ys = {40, 80, 300, 600};
        for (int i = 0; i < ys.length; i++) {
            MotionEvent e = MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0);
            l.dispatchTouchEvent(e);
        }
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Scrolls the shown list down by dy pixels, as a finger would. */
    public static void scroll(Activity a, int dy) {
        list(a).scrollBy(0, dy);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text a badge bound to target draws: "" a dot, null none. */
    public static String badge(View target) {
        ViewGroup box = (ViewGroup) target.getParent();
        for (int i = 0; i < box.getChildCount(); i++) {
            if (box.getChildAt(i) instanceof BadgeView) return ReflectionHelpers.getField(box.getChildAt(i), "text");
        }
        return null;
    }

    /** The newbie guide overlay on the activity's window, or null. */
    public static GuideView guide(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            if (decor.getChildAt(i) instanceof GuideView) return (GuideView) decor.getChildAt(i);
        }
        return null;
    }

    /** The reports the backend stand-in recorded so far that start with prefix, e.g. "GET Report/ReportActivity". */
    public static List<String> reports(String prefix) throws Exception {
        return Backend.start().reports().stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
    }
}
