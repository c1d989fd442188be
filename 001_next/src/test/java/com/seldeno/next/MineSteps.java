package com.seldeno.next;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.seldeno.next.bean.DetailPopupBean;
import com.seldeno.next.bean.NewsMixedListBean.NewsMixedBean;
import com.seldeno.next.database.NewsHistoryManager;
import com.seldeno.next.start.Backend;
import com.seldeno.next.util.ContextHolder;
import com.seldeno.next.util.FileUtils;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps of the detail, mine and download tests: a fresh process, waiting, network, views, reports. */
public final class MineSteps {
    private static int seen;

    /** A new process: the backend up, singletons of the test before dropped, the history db ready, permissions granted. */
    public static void newProcess() throws Exception {
        seen = Backend.start().reports().size();
        for (String c : new String[]{"common.baserx.RxBus.instance", "rxdownload.RxDownload.instance", "download.RxDownloadProvider.rxDownLoad",
                "download.DownloadReporter.instance", "UpgradeManager.instance", "util.ContextUtils.packageManager",
                "database.SearchDao.instance", "database.NewsChannelDao.instance"}) {
            int dot = c.lastIndexOf('.');
            ReflectionHelpers.setStaticField(Class.forName("com.seldeno.next." + c.substring(0, dot)), c.substring(dot + 1), null);
        }
        // the application's main-process set-up is skipped when it finds an earlier test's ActivityManager: redo it
        ReflectionHelpers.setStaticField(AggHomeApplication.class, "activityManager", null);
        if (ContextHolder.getContext() != RuntimeEnvironment.getApplication()) {
            ReflectionHelpers.setStaticField(AggHomeApplication.class, "adConfigPresenter", null);
            AggHomeApplication.initApplication(RuntimeEnvironment.getApplication());
        }
        ((android.util.SparseArray<?>) ReflectionHelpers.getStaticField(com.seldeno.next.api.Api.class, "sRetrofitManager")).clear();
        NewsHistoryManager.init(RuntimeEnvironment.getApplication());
        // the download folders are fixed by the first application of the JVM: empty them as a new install's are
        for (String dir : new String[]{FileUtils.FileDirType.DOWNLOAD, FileUtils.FileDirType.BASE_PATH + "patch"}) delete(new File(dir));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.READ_PHONE_STATE",
                "android.permission.WRITE_EXTERNAL_STORAGE");
    }

    private static void delete(File f) {
        File[] children = f.listFiles();
        if (children != null) for (File c : children) delete(c);
        f.delete();
    }

    /** Runs the main looper until the value is there (15 s at most). */
    public static <T> T await(String what, Supplier<T> value) {
        long end = System.currentTimeMillis() + 15000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            T v = value.get();
            if (v != null && !Boolean.FALSE.equals(v)) return v;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void until(String what, BooleanSupplier condition) {
        await(what, condition::getAsBoolean);
    }

    /** The active network: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE, or none (-1). */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** The next activity of this class that a (or, with null, the application) started, waiting for it. */
    public static Intent started(Activity a, Class<?> cls) {
        return await(cls.getSimpleName() + " started", () -> {
            for (Intent i; (i = a == null ? shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()
                    : shadowOf(a).getNextStartedActivity()) != null; ) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(cls.getName())) return i;
            }
            return null;
        });
    }

    /** Lays the activity's window out at 1080x1920 and gives the texts of its visible text views. */
    public static List<String> texts(Activity a) {
        View decor = a.getWindow().getDecorView();
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        return texts(decor);
    }

    public static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        collect(v, out);
        return out;
    }

    /** The ancestor with this id of a visible view showing the text, or null. */
    public static View row(Activity a, String text, int id) {
        texts(a);
        return find(a.getWindow().getDecorView(), text, id);
    }

    private static View find(View v, String text, int id) {
        if (v.getVisibility() != View.VISIBLE) return null;
        if (v instanceof TextView && ((TextView) v).getText().toString().equals(text)) {
            for (View p = v; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) if (p.getId() == id) return p;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = find(((ViewGroup) v).getChildAt(i), text, id);
                if (found != null) return found;
            }
        }
        return null;
    }

    private static void collect(View v, List<String> out) {
        if (v.getVisibility() != View.VISIBLE) return;
        if (v instanceof TextView && ((TextView) v).getText().length() > 0) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), out);
    }

    /** The text of the badge on this view (null: none shown). */
    public static String badge(View target) {
        ViewGroup parent = (ViewGroup) target.getParent();
        for (int i = 0; i < parent.getChildCount(); i++) {
            if (parent.getChildAt(i) instanceof com.seldeno.next.common.badge.BadgeView) return ReflectionHelpers.getField(parent.getChildAt(i), "text");
        }
        return null;
    }

    /** The reports since newProcess() that start with prefix and hold every part (waiting for one), e.g. "GET Report/ReportApp". */
    public static String report(String prefix, String... parts) {
        return await(prefix + " report", () -> {
            for (String r : reports(prefix)) {
                boolean ok = true;
                for (String p : parts) ok &= r.contains(p);
                if (ok) return r;
            }
            return null;
        });
    }

    public static List<String> reports(String prefix) {
        List<String> out = new ArrayList<>();
        try {
            List<String> all = Backend.start().reports();
            for (String r : all.subList(seen, all.size())) if (r.startsWith(prefix)) out.add(r);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out;
    }

    /** A news item of the stand-in, as the lists hand it to the detail page. */
    public static NewsMixedBean news(String nid, String title) throws Exception {
        NewsMixedBean bean = new NewsMixedBean();
        bean.setNid(nid);
        bean.setTitle(title);
        bean.setSource("新华网");
        bean.setType("news");
        bean.setDetailUrl(Backend.start().getBaseUrl() + "page/" + nid + ".html");
        return bean;
    }

    /** Taps the title bar's more button; the items of the menu it shows. */
    public static List<String> menu(Activity web) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // a news page's newbie guide is up: the tap takes it away
        web.findViewById(R.id.lib_ntb_right_second).performClick();
        ListView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_game_pop);
        List<String> items = new ArrayList<>();
        for (int i = 0; i < list.getCount(); i++) items.add(((DetailPopupBean) list.getItemAtPosition(i)).getContent());
        return items;
    }

    public static void choose(Activity web, String item) {
        int i = menu(web).indexOf(item);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.lv_game_pop)).performItemClick(null, i, i);
    }

    public static void toast(String text) {
        until("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
    }


    /** The next intent that hands an apk to the system installer (waiting for it); its file path. */
    public static String installer() {
        return await("installer", () -> {
            for (Intent i; (i = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if ("application/vnd.android.package-archive".equals(i.getType())) return i.getData().getPath();
            }
            return null;
        });
    }

    /** Installs an app with a launcher activity, as the package manager then knows it. */
    public static void install(String pkg, int versionCode) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        android.content.pm.PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(pm).installPackage(info);
        android.content.ComponentName main = new android.content.ComponentName(pkg, pkg + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        android.content.IntentFilter filter = new android.content.IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }
}
