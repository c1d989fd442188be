/*
 * Test helpers that shape the Robolectric device seen by both programs: which network is active,
 * which apps the package manager knows, and what got logged while a step ran. network and install
 * change the current application's shadow state, so their effects hold for the rest of the test
 * that calls them.
 */
package com.seldeno.next.start;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPackageManager;

import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import static org.robolectric.Shadows.shadowOf;

/** The device both programs' tests run on: its active network, the apps installed on it, its log. */
public final class Device {

    /** The active network: ConnectivityManager.TYPE_WIFI, TYPE_MOBILE (Robolectric's default) or none (-1). */
    public static void network(int type) {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // A negative type clears the active network; any other value becomes a connected,
        // available network of that type with subtype 0.
        shadowOf(cm).setActiveNetworkInfo(type < 0 ? null : ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                type, 0, true, NetworkInfo.State.CONNECTED));
    }

    /** Installs a user app (label null: none) with a launcher activity, as the package manager then knows it. */
    public static void install(String pkg, String label, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = label;
        ShadowPackageManager pm = shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        pm.installPackage(info);
        // Each installed app gets one activity named pkg + ".Main" with a MAIN/LAUNCHER filter, so
        // launch-intent and launcher queries find it as they would a real app.
        ComponentName main = new ComponentName(pkg, pkg + ".Main");
        pm.addActivityIfNotPresent(main);
        IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        pm.addIntentFilterForActivity(main, filter);
    }

    /** Runs the step and gives what was logged, by the program and by OkHttp (whose platform logs to java.util.logging here). */
    public static List<String> loggedWhile(Callable<?> step) throws Exception {
        List<String> logged = new CopyOnWriteArrayList<>(); // OkHttp logs from its own threads
        Handler jdk = new Handler() {
            public void publish(LogRecord record) { logged.add(record.getMessage()); }
            public void flush() {}
            public void close() {}
        };
        // The handler goes on the root logger, which java.util.logging messages from other loggers
        // normally reach, and is removed in finally so it never outlives the step even when the
        // step throws.
        Logger.getLogger("").addHandler(jdk);
        try {
            step.call();
        } finally {
            Logger.getLogger("").removeHandler(jdk);
        }
        // Android log lines are read from ShadowLog afterwards and appended behind the
        // java.util.logging ones, so the list is not in time order across the two sources.
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) logged.add(item.msg);
        return logged;
    }
}
