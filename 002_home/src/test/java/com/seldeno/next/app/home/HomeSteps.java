/*
 * Static helpers shared by home's Robolectric tests. newProcess must run first in each test: it
 * resets static state and records how many reports Backend already holds, so reports() and
 * appReports() see only the current test's reports. until() polls a condition while idling the
 * main looper. openHome, tap and drag drive the screen, while shown, find and collect read the
 * visible texts. broadcast, crashFree and deny deliver system events and fail on uncaught
 * exceptions.
 */
package com.seldeno.next.app.home;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.seldeno.next.app.home.broadcast.SearchWidgetProvider;
import com.seldeno.next.app.home.download.RxDownloadHolder;
import com.seldeno.next.app.home.ui.SearchMainActivity;
import com.seldeno.next.rxdownload.RxDownload;
import com.seldeno.next.rxdownload.entity.DownloadBean;
import com.seldeno.next.rxdownload.entity.DownloadEvent;
import com.seldeno.next.rxdownload.entity.DownloadRecord;
import com.seldeno.next.start.Backend;

import butterknife.internal.DebouncingOnClickListener;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Shared steps of home's tests: a new process, polling, the home screen, touches, texts, reports. */
public final class HomeSteps {
    /**
     * Index into Backend's report list where the current test begins. reports() skips everything
     * before it, and the value stays from the last newProcess call.
     */
    private static int reportsBefore;

    /**
     * Each test's Application is a new process, with the backend stand-in up (reports() count from here): drop the
     * program's process-wide download manager, upgrade manager and widget ids that Robolectric keeps from the test
     * before, and ButterKnife's click debounce left closed when a test ended before its reopening ran; grant the
     * storage permission a user grants.
     */
    public static void newProcess() throws Exception {
        // The count is taken before the test does anything that could send a report.
        reportsBefore = Backend.start().reports().size();
        // Fields are reset by name through reflection, so renaming any of these fields makes
        // setStaticField throw.
        ReflectionHelpers.setStaticField(RxDownload.class, "instance", null);
        ReflectionHelpers.setStaticField(RxDownloadHolder.class, "rxDownload", null);
        ReflectionHelpers.setStaticField(UpgradeManager.class, "instance", null);
        ReflectionHelpers.setStaticField(SearchWidgetProvider.class, "idsSet", new java.util.HashSet<>());
        ReflectionHelpers.setStaticField(DebouncingOnClickListener.class, "enabled", true);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.WRITE_EXTERNAL_STORAGE");
    }

    /** A finished download of one of the stand-in's files, recorded as the program records an app's download. */
    public static DownloadRecord downloaded(String file, String pkg, String name) throws Exception {
        // The URL is the Backend base URL plus "files/" and the file name. The package name
        // doubles as the save name.
        DownloadBean bean = new DownloadBean.Builder(Backend.start().getBaseUrl() + "files/" + file).setSaveName(pkg)
                .setPackName(pkg).setAppName(name).setSource("yyb").setClassCode("game")
                .setIconUrl(Backend.start().getBaseUrl() + "img/icon_" + pkg + ".png").build();
        RxDownload rx = RxDownloadHolder.getRxDownLoad();
        // Subscribing starts the download. The record is then polled until its flag reads
        // COMPLETED, and that final record is returned.
        io.reactivex.Observable.just(true).compose(rx.transformService(bean)).subscribe();
        until("downloaded " + pkg, () -> rx.getDownloadRecord(bean.getUrl()).blockingFirst().getFlag() == DownloadEvent.COMPLETED);
        return rx.getDownloadRecord(bean.getUrl()).blockingFirst();
    }

    /** Idles the main looper, moving its clock on with real time, until the condition holds (20 s at most). */
    public static void until(String what, BooleanSupplier condition) {
        // The deadline is 20 s of real time. Each round advances the looper clock by 100 ms,
        // checks the condition, then parks 100 ms of real time so background threads can progress.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (condition.getAsBoolean()) return;
            // The check comes before the timeout test, so a condition met in the last round still
            // passes.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            LockSupport.parkNanos(100_000_000);
        }
    }

    /** The home screen as the splash opens it, in a new process, once its websites and news rows have come. */
    public static SearchMainActivity openHome() throws Exception {
        newProcess();
        SearchMainActivity home = Robolectric.buildActivity(SearchMainActivity.class).setup().get();
        // More than two website children, and a first news page that already contains layout_root.
        until("websites and news", () -> home.mCommonRecycler.getChildCount() > 2 && home.mNewsViewpager.getChildCount() > 0
                && home.mNewsViewpager.getChildAt(0).findViewById(R.id.layout_root) != null);
        return home;
    }

    /** The news tabs' titles, in order. */
    public static List<String> tabs(SearchMainActivity home) {
        List<String> titles = new ArrayList<>();
        // A tab with no text is listed as "null".
        for (int i = 0; i < home.mTabLayout.getTabCount(); i++) titles.add(String.valueOf(home.mTabLayout.getTabAt(i).getText()));
        return titles;
    }

    /**
     * Hands the system's broadcast to the receivers the manifest registers for its action (Robolectric drops the
     * manifest's data scheme, so a package broadcast would match none of them through sendBroadcast).
     */
    public static void broadcast(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        // The receiver is called directly on this thread for any filter holding the action,
        // whatever the intent's data or categories.
        for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
            if (w.intentFilter.hasAction(intent.getAction())) w.broadcastReceiver.onReceive(app, intent);
        }
    }

    /**
     * Runs the step and fails if the program crashed in it: an exception no code catches, which ends the process
     * on a device, is only printed here.
     */
    public static void crashFree(Runnable step) {
        // A one-element array, because the lambda cannot assign a local variable. A later crash
        // overwrites an earlier one.
        Throwable[] crash = new Throwable[1];
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        // This catches uncaught exceptions from any thread while the step runs. The finally block
        // restores the previous handler even if the step throws, and in that case the step's own
        // exception propagates.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crash[0] = e);
        try {
            step.run();
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        if (crash[0] != null) throw new AssertionError("the program crashed", crash[0]);
    }

    /** The user denies the permissions the screen asked for last, which must not crash the program. */
    public static void deny(Activity screen) {
        shadowOf(Looper.getMainLooper()).idle(); // the request comes up
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // One result per requested permission, all denied.
        int[] denied = new int[asked.requestedPermissions.length];
        Arrays.fill(denied, PackageManager.PERMISSION_DENIED);
        crashFree(() -> screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, denied));
    }

    /** A tap; idling after it lets ButterKnife take the next one. */
    public static void tap(View view) {
        view.performClick();
        shadowOf(Looper.getMainLooper()).idleFor(600, TimeUnit.MILLISECONDS);
    }

    /**
     * A finger put on the view at (x0, y0) and moved in ten steps to (x1, y1), through the window as a
     * real touch comes; with wait > 0 it is held down that long (ms) first, as for a long press.
     */
    public static void drag(View view, float x0, float y0, float x1, float y1, long wait) {
        // x0 and y0 are relative to the view and are turned into window coordinates before being
        // sent to the root view.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x0, at[1] + y0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(wait, TimeUnit.MILLISECONDS);
        // Steps 1 to 10 each wait 20 ms and move a tenth of the way. Step 11 waits 150 ms and
        // repeats the end point. For x from 0 to 100 this gives 10, 20, …, 100, 100.
        for (int i = 1; i <= 11; i++) {
            // held still before lifting (the 11th step), so nothing flings on after the drag
            shadowOf(Looper.getMainLooper()).idleFor(i <= 10 ? 20 : 150, TimeUnit.MILLISECONDS);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    at[0] + x0 + (x1 - x0) * Math.min(i, 10) / 10, at[1] + y0 + (y1 - y0) * Math.min(i, 10) / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + x1, at[1] + y1, 0));
    }

    /** The texts of the visible text views under root, in layout order, after laying out the activity's window. */
    public static List<String> shown(Activity activity, View root) {
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1)); // lets animations end
        View decor = activity.getWindow().getDecorView();
        // The window is laid out at an exact 1080×1920 so that visibility and positions are
        // settled before the texts are read.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        List<String> out = new ArrayList<>();
        collect(root, out, null);
        return out;
    }

    /** The visible text view under root showing exactly this text (after shown()), or fails. */
    public static TextView find(View root, String text) {
        List<TextView> found = new ArrayList<>();
        // Matches must be exact, and the first visible match in depth-first order is returned.
        collect(root, null, v -> {
            if (v.getText().toString().equals(text)) found.add(v);
        });
        if (found.isEmpty()) fail("no view shows " + text);
        return found.get(0);
    }

    /** Every text the view shows from now on, in order, each once in a row. */
    public static List<String> labels(TextView view) {
        List<String> labels = new ArrayList<>();
        view.addTextChangedListener(new android.text.TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            public void afterTextChanged(android.text.Editable s) {
                // Only consecutive repeats are dropped, so A, A, B, A is recorded as A, B, A.
                // Changes made before this call are not recorded.
                if (labels.isEmpty() || !labels.get(labels.size() - 1).equals(s.toString())) labels.add(s.toString());
            }
        });
        return labels;
    }

    /** The nearest ancestor of v (or v) with this id. */
    public static View ancestor(View v, int id) {
        while (v.getId() != id) v = (View) v.getParent();
        return v;
    }

    /**
     * Walks the tree depth-first in pre-order. A view that is not VISIBLE is skipped along with
     * all its children. Either texts or each may be null.
     */
    private static void collect(View v, List<String> texts, java.util.function.Consumer<TextView> each) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView) {
            if (texts != null) texts.add(((TextView) v).getText().toString());
            if (each != null) each.accept((TextView) v);
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), texts, each);
        }
    }

    /** The reports the backend stand-in received in this test that start with the prefix, e.g. "GET Report/ReportLable". */
    public static List<String> reports(String prefix) {
        List<String> out = new ArrayList<>();
        try {
            List<String> all = Backend.start().reports();
            // Only reports received after reportsBefore are scanned. An IOException from Backend
            // becomes an assertion failure.
            for (String r : all.subList(reportsBefore, all.size())) if (r.startsWith(prefix)) out.add(r);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** The types of the app reports received in this test for the package, sorted (they go out in parallel). */
    public static List<Integer> appReports(String pkg) {
        List<Integer> types = new ArrayList<>();
        for (String r : reports("GET Report/ReportApp")) {
            // The trailing "&" keeps a package from matching a longer name that starts with it.
            // "…packName=x&type=4&…" yields 4. A report with no "&type=" digits throws
            // NumberFormatException.
            if (r.contains("packName=" + pkg + "&")) types.add(Integer.valueOf(r.replaceAll(".*&type=(\\d+).*", "$1")));
        }
        // Sorting makes arrivals of 1 then 0 compare equal to [0, 1].
        java.util.Collections.sort(types);
        return types;
    }
}
