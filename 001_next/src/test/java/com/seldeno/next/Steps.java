/*
 * Shared steps for the Robolectric tests. They reset the JVM into what looks like a fresh app
 * process, wait on the main looper with a timeout, find what a window shows by walking the
 * laid-out view tree, drive the UI with taps, pulls and scrolls, and read Backend's reports, the
 * logs and the started intents. Each test should begin with newProcess, or with useClock, which
 * calls it. newProcess marks how many reports Backend already holds and resets the clock that
 * await drives. Lookups skip views that are invisible, and views on a ViewPager page that is not
 * current.
 */
package com.seldeno.next;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.util.SparseArray;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.seldeno.next.ad.AdManager2;
import com.seldeno.next.ad.config.presenter.AdConfigPresenter;
import com.seldeno.next.api.Api;
import com.seldeno.next.bean.AdConfigBean;
import com.seldeno.next.bean.DetailPopupBean;
import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.common.badge.BadgeView;
import com.seldeno.next.common.commonutils.JsonUtils;
import com.seldeno.next.common.commonutils.PrefsUtil;
import com.seldeno.next.database.NewsHistoryManager;
import com.seldeno.next.guide.GuideView;
import com.seldeno.next.irecyclerview.IRecyclerView;
import com.seldeno.next.start.Backend;
import com.seldeno.next.ui.HomeActivity;
import com.seldeno.next.util.FileUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.function.Supplier;
import java.util.stream.Collectors;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** The steps next's tests share: a fresh process, waiting, what a screen shows, what the stand-ins recorded. */
public final class Steps {
    /**
     * reports() uses this value as the start of a subList, so only entries after it count.
     */
    private static int known; // reports the backend had before this test
    /**
     * Non-null only after useClock; while it is set, await triggers its due actions before each
     * idle.
     */
    private static TestScheduler clock;

    /**
     * Each test's Application is a new process: the backend up, Rx plugins and the process-wide singletons Robolectric
     * keeps from the test before dropped, with the Api clients (they hold a process's http cache and version) before and
     * after the set-up. The Application caches the first test's ActivityManager, whose process list no longer names
     * this process, so its main-process set-up (prefs, ad config, switches, history db) is skipped, and the first test's
     * ran before the backend was up: end it as a process's end would, then run it as a new process would.
     * The download folders are fixed by the JVM's first application: empty them as a new install's are.
     */
    public static void newProcess() throws Exception {
        // The count is taken first, so any report the set-up below sends counts as this test's.
        known = Backend.start().reports().size();
        // This must run before the adConfigPresenter static is nulled below, because it reads that
        // field to find the earlier presenter.
        endEarlierStart();
        // This also clears a computation scheduler handler that an earlier useClock installed.
        RxJavaPlugins.reset();
        clock = null;
        // Each entry is a class path under com.seldeno.next followed by a static field, split at
        // the last dot; "ad.AdManager2.instance" nulls AdManager2's instance field for this test.
        for (String f : new String[]{"common.baserx.RxBus.instance", "database.NewsChannelDao.instance", "database.NewsHistoryManager.instance",
                "database.SearchDao.instance", "UpgradeManager.instance", "download.DownloadReporter.instance", "ad.AdManager2.instance",
                "rxdownload.RxDownload.instance", "download.RxDownloadProvider.rxDownLoad", "util.ContextUtils.packageManager"}) {
            int dot = f.lastIndexOf('.');
            ReflectionHelpers.setStaticField(Class.forName("com.seldeno.next." + f.substring(0, dot)), f.substring(dot + 1), null);
        }
        dropApis();
        Application app = RuntimeEnvironment.getApplication();
        // With these two statics null, initApplication cannot reuse the previous test's
        // ActivityManager or presenter.
        ReflectionHelpers.setStaticField(AggHomeApplication.class, "activityManager", null);
        ReflectionHelpers.setStaticField(AggHomeApplication.class, "adConfigPresenter", null);
        AggHomeApplication.initApplication(app);
        // NewsHistoryManager.instance was nulled above, so the history manager is set up again
        // with this Application.
        NewsHistoryManager.init(app);
        // Deletes the download folder and the patch folder under the base path, recursively,
        // including the folders themselves.
        for (String dir : new String[]{FileUtils.FileDirType.DOWNLOAD, FileUtils.FileDirType.BASE_PATH + "patch"}) delete(new File(dir));
        // Both permissions are granted in every test, so phone-state reads and storage writes are
        // allowed unless a test denies them.
        shadowOf(app).grantPermissions("android.permission.READ_PHONE_STATE", "android.permission.WRITE_EXTERNAL_STORAGE");
        dropApis();
    }

    /**
     * Cancels the ad config request of the earlier start (the Application's own in a JVM's first test, else the test
     * before's) before the main looper runs its answer, so neither that answer nor the retry a failure schedules can
     * replace the config a test puts. The Application's own start asks on a thread of its own: wait until it has asked,
     * without running the looper.
     */
    private static void endEarlierStart() {
        // Polls every 20 ms for up to 15 seconds of wall-clock time and never idles the looper, so
        // the earlier start's answer cannot be delivered during the wait.
        long end = System.currentTimeMillis() + 15000;
        AdConfigPresenter earlier;
        // The earlier start has asked once its presenter exists and its RxManager holds at least
        // one disposable.
        while ((earlier = ReflectionHelpers.getStaticField(AggHomeApplication.class, "adConfigPresenter")) == null
                || ((CompositeDisposable) ReflectionHelpers.getField(earlier.mRxManage, "disposables")).size() == 0) {
            if (System.currentTimeMillis() > end) fail("timed out waiting for the start's ad config request");
            sleep(20);
        }
        earlier.onDestroy();
    }

    public static void dropApis() {
        // Locks on Api.class, so the clear cannot interleave with other code that synchronizes on
        // the same class.
        synchronized (Api.class) {
            ((SparseArray<?>) ReflectionHelpers.getStaticField(Api.class, "sRetrofitManager")).clear();
        }
    }

    /**
     * Deletes depth-first, children before their folder, because File.delete fails on a non-empty
     * directory; a missing path gives null children and a false delete.
     */
    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /** A new process whose Rx computation scheduler (the program's timers) is a clock the test moves; await() runs what is due. */
    public static TestScheduler useClock() throws Exception {
        // newProcess runs first because it resets RxJavaPlugins and sets clock to null, which
        // would undo the handler set below.
        newProcess();
        clock = new TestScheduler();
        // Every request for the computation scheduler now returns this one TestScheduler, so
        // timers fire only when the test advances it and await triggers what is due.
        RxJavaPlugins.setComputationSchedulerHandler(s -> clock);
        return clock;
    }

    /** The user denies the storage permission that a tap asked for on this activity. */
    public static void deny(Activity a, View tapped) {
        // This is kept to spot a new request: the wait ends when the last requested permission is
        // a different object.
        ShadowActivity.PermissionsRequest before = shadowOf(a).getLastRequestedPermission();
        tapped.performClick();
        ShadowActivity.PermissionsRequest asked = await("permission asked", () -> shadowOf(a).getLastRequestedPermission() != before ? shadowOf(a).getLastRequestedPermission() : null);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked.requestedPermissions[0]);
        // Answers the request with its own code and permissions and a single PERMISSION_DENIED
        // result, then idles so the denial's effects run.
        a.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the value is there, neither null nor false (15 s at most). */
    public static <T> T await(String what, Supplier<T> value) {
        // Each round triggers due clock actions, idles the looper and tests the value, then sleeps
        // 20 ms so background threads can make progress.
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            if (clock != null) clock.triggerActions();
            idle();
            T v = value.get();
            // Boolean.FALSE counts as not there, so a BooleanSupplier can be awaited; any other
            // non-null value, including an empty list, ends the wait.
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            sleep(20);
        }
    }

    public static void until(String what, BooleanSupplier condition) {
        // The boxed false from the BooleanSupplier keeps await waiting until the condition holds.
        await(what, condition::getAsBoolean);
    }

    public static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            // An interruption becomes an AssertionError, so callers need not declare
            // InterruptedException.
            throw new AssertionError(e);
        }
    }

    /** The next activity of class cls (null: any) that a (null: the application) started, waiting for it; others before it are skipped. */
    public static Intent started(Activity a, Class<?> cls) {
        return await("started " + cls, () -> {
            // getNextStartedActivity consumes each intent it returns, so intents that do not match
            // are gone for later calls.
            for (Intent i; (i = a == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                    : shadowOf(a).getNextStartedActivity()) != null; ) {
                // A match needs an explicit component whose class name equals cls's, so an
                // implicit intent never matches a non-null cls.
                if (cls == null || i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
            }
            return null;
        });
    }

    /** The window laid out at 1080x1920, as on a phone; its root view. */
    public static View laid(Activity a) {
        View decor = a.getWindow().getDecorView();
        // EXACTLY specs force 1080 by 1920 whatever size the views ask for.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return decor;
    }

    /** Visible, and for a ViewPager's page the current one. */
    private static boolean seen(View v) {
        if (v.getVisibility() != View.VISIBLE) return false;
        // Only v's own visibility is checked here; parents are covered by first, which stops at an
        // unseen parent before it reaches the children.
        for (View c = v; c.getParent() instanceof View; c = (View) c.getParent()) {
            if (c.getParent() instanceof ViewPager) {
                ViewPager vp = (ViewPager) c.getParent();
                // A page is current when its left edge equals the current item times the pager
                // width: on a 1080-wide pager with item 1 current, only the page at left 1080
                // counts.
                if (c.getLeft() != vp.getCurrentItem() * vp.getWidth()) return false;
            }
        }
        return true;
    }

    /** The first view in layout order under v (or v) that the test holds, leaving out what is not seen. */
    private static View first(View v, Predicate<View> test) {
        // An unseen view hides its whole subtree from the search.
        if (!seen(v)) return null;
        if (test.test(v)) return v;
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = first(((ViewGroup) v).getChildAt(i), test);
                if (found != null) return found;
            }
        }
        return null;
    }

    /** The texts of the seen text views under root, in layout order. */
    /** The tip bar over the shown page (of this class) of the home shell's tab fragment with this tag. */
    public static View tipBar(HomeActivity h, String tabTag, Class<? extends Fragment> page) {
        for (Fragment f : h.getSupportFragmentManager().findFragmentByTag(tabTag).getChildFragmentManager().getFragments()) {
            // getUserVisibleHint picks out the page the pager shows among the tab fragment's
            // children.
            if (page.isInstance(f) && f.getUserVisibleHint()) return f.getView().findViewById(R.id.page_tips_layout);
        }
        throw new AssertionError("no page shown in " + tabTag);
    }

    public static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        // The predicate adds each non-empty text and then returns false, because add returns true,
        // so first never stops early and visits every seen view.
        first(root, v -> v instanceof TextView && ((TextView) v).length() > 0 && !out.add(((TextView) v).getText().toString())); // visits all
        return out;
    }

    public static List<String> texts(Activity a) {
        return texts(a.getWindow().getDecorView());
    }

    /**
     * Climbs from v through its parents to the first view with this id, v included; returns null
     * when none has it or when v is null.
     */
    private static View up(View v, int id) {
        while (v != null && v.getId() != id) v = v.getParent() instanceof View ? (View) v.getParent() : null;
        return v;
    }

    /** The nearest ancestor with this id of the first seen text view under root showing text, or null. */
    public static View row(View root, String text, int id) {
        // The predicate already requires an ancestor with the id, so a matching text outside such
        // a container is passed over.
        return up(first(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()) && up(v, id) != null), id);
    }

    /** The first seen text view under root showing text, or null. */
    public static TextView find(View root, String text) {
        return (TextView) first(root, v -> v instanceof TextView && text.equals(((TextView) v).getText().toString()));
    }

    /** The laid-out rows of a list, each as the texts of its seen text views joined by "|". */
    public static List<String> rows(RecyclerView list) {
        // Measured up to 20000 pixels tall, so the list lays out as many rows as fit rather than
        // one screen's worth.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            String row = String.join("|", texts(list.getChildAt(i)));
            // Children with zero height or no seen text are left out.
            if (list.getChildAt(i).getHeight() > 0 && !row.isEmpty()) out.add(row);
        }
        return out;
    }

    /** The row of the list with a text that starts with text. */
    public static View row(RecyclerView list, String text) {
        // Called only so the list is measured and laid out, which makes the children below
        // current.
        rows(list);
        for (int i = 0; i < list.getChildCount(); i++) {
            // The "|" prefix anchors the match at the start of a text: "Tit" matches a row
            // "Src|Title" but not "Subtitle".
            if (("|" + String.join("|", texts(list.getChildAt(i)))).contains("|" + text)) return list.getChildAt(i);
        }
        throw new AssertionError("no row shows " + text);
    }

    /** Clicks the view with this id in the row of the list that shows text. */
    public static void click(RecyclerView list, String text, int id) {
        row(list, text).findViewById(id).performClick();
    }

    /** HomeActivity as the splash starts it, once its news list shows rows. */
    public static ActivityController<HomeActivity> home() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        // The rows(Activity) overload counts the items of the shown IRecyclerView.
        until("news rows", () -> rows(c.get()) > 0);
        return c;
    }

    /** HomeActivity started as the splash starts it in a new process, its search entry tapped. */
    public static HomeActivity openPanel() throws Exception {
        newProcess();
        return panel().get();
    }

    /** As openPanel, in the process as it is; the activity's controller. */
    public static ActivityController<HomeActivity> panel() {
        ActivityController<HomeActivity> c = Robolectric.buildActivity(HomeActivity.class).setup();
        HomeActivity home = c.get();
        home.findViewById(R.id.hfv_home).performClick();
        // Waits for both the menu layout to show and the box to exist, since callers type into
        // that box next.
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

    /** A user's tap: some time after the last one (the program drops taps closer than 500 ms), then what it posts runs. */
    public static void tap(View v) {
        // Advances the looper's clock by 600 ms, past the 500 ms gap, running anything that falls
        // due on the way.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        v.performClick();
        idle();
    }

    /** Taps the shown view with this text, or its nearest ancestor that listens for clicks. */
    public static void tap(Activity a, String text) {
        View v = find(a.getWindow().getDecorView(), text);
        // The found view is then walked up to the nearest clickable ancestor, as a touch on a
        // label reaches its clickable row; if none is clickable, the topmost view in the chain is
        // tapped.
        if (v == null) fail("no shown view with text " + text);
        while (!v.isClickable() && v.getParent() instanceof View) v = (View) v.getParent();
        tap(v);
    }

    /** The shown list (news or video page on screen). */
    private static IRecyclerView list(Activity a) {
        // Returns the first seen IRecyclerView in layout order, so on a pager only the current
        // page's list qualifies.
        return (IRecyclerView) first(a.getWindow().getDecorView(), v -> v instanceof IRecyclerView);
    }

    /** Rows of the shown list, headers and footer left out. */
    public static int rows(Activity a) {
        IRecyclerView l = list(a);
        // No list, or a list with no adapter, counts as 0 rows.
        return l == null || l.getAdapter() == null ? 0 : l.getAdapter().getItemCount() - 3;
    }

    /** A finger pulling the shown list down and letting go. */
    public static void pull(Activity a) {
        IRecyclerView l = list(a);
        long t = SystemClock.uptimeMillis();
        // The finger goes down at y 40, moves to 80, 300 and 600 with 20 ms between events, then
        // lifts at 600 at 100 ms: a 560-pixel pull in all.
        int[] ys = {40, 80, 300, 600};
        for (int i = 0; i < ys.length; i++) {
            l.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 20, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, ys[i], 0));
        }
        l.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, 100, 600, 0));
        idle();
    }

    /** Scrolls the shown list down by dy pixels, as a finger would. */
    public static void scroll(Activity a, int dy) {
        // scrollBy moves the list directly, without any touch events.
        list(a).scrollBy(0, dy);
        idle();
    }

    /** The text a badge bound to target draws: "" a dot, null none. */
    public static String badge(View target) {
        ViewGroup box = (ViewGroup) target.getParent();
        for (int i = 0; i < box.getChildCount(); i++) {
            // Reads BadgeView's private text field by reflection; only the first BadgeView among
            // the target's siblings counts.
            if (box.getChildAt(i) instanceof BadgeView) return ReflectionHelpers.getField(box.getChildAt(i), "text");
        }
        return null;
    }

    /** The newbie guide overlay on the activity's window, or null. */
    public static GuideView guide(Activity a) {
        ViewGroup decor = (ViewGroup) a.getWindow().getDecorView();
        for (int i = 0; i < decor.getChildCount(); i++) {
            // Only direct children of the decor view are searched.
            if (decor.getChildAt(i) instanceof GuideView) return (GuideView) decor.getChildAt(i);
        }
        return null;
    }

    /** A finger down on the guide at (x, y) on screen. */
    public static void touch(GuideView guide, int x, int y) {
        long t = SystemClock.uptimeMillis();
        guide.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        // The always-true condition only makes await trigger due clock actions and idle the looper
        // once.
        until("touch handled", () -> true);
    }

    /** Taps the detail page's more button; the items of the menu it shows. */
    public static List<String> menu(Activity web) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a news page's newbie guide is up: the tap takes it away
        web.findViewById(R.id.lib_ntb_right_second).performClick();
        // The menu is the latest popup window the app showed, and its list holds DetailPopupBean
        // items.
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_game_pop);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) items.add(((DetailPopupBean) list.getItemAtPosition(i)).getContent());
        return items;
    }

    public static void choose(Activity web, String item) {
        // menu() taps the button again and so opens the popup afresh before the item is clicked;
        // an item not in the menu gives index -1.
        int i = menu(web).indexOf(item);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_game_pop)).performItemClick(null, i, i);
    }

    public static void toast(String text) {
        // Only the latest toast's text is compared, so an earlier toast that a newer one replaced
        // is not found.
        until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    /** The reports the backend stand-in recorded since newProcess() that start with prefix, e.g. "GET Report/ReportApp". */
    public static List<String> reports(String prefix) {
        try {
            List<String> all = Backend.start().reports();
            // Slicing from known drops earlier tests' reports: with known at 5 and 8 reports in
            // all, only the last 3 are filtered.
            return all.subList(known, all.size()).stream().filter(r -> r.startsWith(prefix)).collect(Collectors.toList());
        } catch (IOException e) {
            throw new AssertionError(e);
        }
    }

    /** The first report since newProcess() that starts with prefix and holds every part, waiting for it. */
    public static String report(String prefix, String... parts) {
        // Every part must appear somewhere in the report, in any order, and the first such report
        // is returned.
        return await(prefix + " report", () -> reports(prefix).stream().filter(r -> Arrays.stream(parts).allMatch(r::contains)).findFirst().orElse(null));
    }

    /** The messages a stand-in logged under its tag in this test, e.g. "MobclickAgent" gives "event <id>". */
    public static List<String> logs(String tag) {
        // Only each entry's message is kept; tag and level are dropped.
        return ShadowLog.getLogsForTag(tag).stream().map(item -> item.msg).collect(Collectors.toList());
    }

    /**
     * Waits for the answer to the ad config request of this process's start, its only one (newProcess cancelled the
     * earlier start's), so none is on its way; json (lenient) then stands in for it as the cached one.
     */
    public static void config(String json) {
        // The cached config key turning non-empty is the sign that the start's answer has arrived.
        until("ad config", () -> !PrefsUtil.getInstance().getString("hot_news_ad_config_key", "").isEmpty());
        if (json != null) {
            List<AdConfigBean> list = JSON.parseArray(json, AdConfigBean.class);
            // The parsed list is written back in the app's own JSON form and also given to
            // AdManager2, so both the cache and the live ad manager hold it.
            PrefsUtil.getInstance().putString("hot_news_ad_config_key", JsonUtils.toJson(list));
            AdManager2.getInstance().notifyAdConfigChanged(list);
        }
        // Idles once so that anything posted meanwhile runs before the test goes on.
        idle();
    }

    /** A news item of the stand-in, as the lists hand it to the detail page. */
    public static NewsMixedBean news(String nid, String title) throws Exception {
        NewsMixedBean bean = new NewsMixedBean();
        bean.setNid(nid);
        bean.setTitle(title);
        bean.setSource("新华网");
        bean.setType("news");
        // The detail URL is Backend's base URL plus page/<nid>.html, so nid 42 ends in
        // page/42.html.
        bean.setDetailUrl(Backend.start().getBaseUrl() + "page/" + nid + ".html");
        return bean;
    }

    /** The next intent that hands an apk to the system installer (waiting for it); its file path. */
    public static String installer() {
        return await("installer", () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                // Only intents typed with the apk MIME type count, and the path of their data URI
                // is the apk file; other intents are consumed along the way.
                if ("application/vnd.android.package-archive".equals(i.getType())) return i.getData().getPath();
            }
            return null;
        });
    }
}
