/*
 * Robolectric test that boots the module's own app and walks through the screens it opens by
 * itself. After granting every permission the manifest requests, it launches the launcher
 * activity, then polls every half second, running the main looper and taking the newest activity
 * start as the next screen. Each screen is captured on launch, again after it has been quiet for a
 * while, and the last one once more at the end.
 */
package com.seldeno.next.start;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the program of the module it runs in, as a device would, on Robolectric: the launcher
 * activity from the package manager (the manifest's Application first), the runtime permissions a
 * user would grant, then it lets the program run and follows every activity a screen starts. For
 * each screen reached it prints the visible texts and writes a PNG into target/screens.
 * Run with the backend stand-in up: see the README. -Dstart.seconds sets how long it runs (20).
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProgramStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
        if (info.requestedPermissions != null) {
            shadowOf(app).grantPermissions(info.requestedPermissions);
        }
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        List<Activity> screens = new ArrayList<>();
        // The run length comes from the start.seconds system property, in seconds, 20 by default;
        // each new screen may push this end later.
        long end = System.currentTimeMillis() + 1000L * Integer.getInteger("start.seconds", 20);
        Activity current = launch(intent, screens);
        int shown = 0;
        while (System.currentTimeMillis() < end) {
            Thread.sleep(500);
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(app).getNextStartedActivity();
            // Each getNextStartedActivity call consumes the intent it returns, and a start
            // recorded on any screen overrides one recorded on the application, the last screen in
            // the list winning.
            for (Activity a : screens) {
                Intent started = shadowOf(a).getNextStartedActivity();
                if (started != null && started.getComponent() != null) {
                    next = started;
                }
            }
            // Intents without a component, such as implicit ones, are skipped; a new screen resets
            // the quiet counter and guarantees at least 8 more seconds.
            if (next != null && next.getComponent() != null) {
                current = launch(next, screens);
                end = Math.max(end, System.currentTimeMillis() + 8000);
                shown = 0;
            } else if (++shown == 8) {
                show(current, screens.size());
            }
        }
        show(current, screens.size());
    }

    private Activity launch(Intent intent, List<Activity> screens) throws Exception {
        Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
        System.out.println("== started " + cls.getName());
        screens.add(activity);
        shadowOf(Looper.getMainLooper()).idle();
        show(activity, screens.size());
        return activity;
    }

    /** Prints the screen's visible texts and writes it as target/screens/NN-Activity.png. */
    private void show(Activity activity, int index) throws Exception {
        View decor = activity.getWindow().getDecorView();
        // 1080 by 1920 pixels matches the qualifiers: 360dp by 640dp at xxhdpi, three pixels per
        // dp.
        decor.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, 1080, 1920);
        List<String> texts = new ArrayList<>();
        collect(decor, texts);
        System.out.println("== screen " + activity.getClass().getSimpleName() + ": " + texts);
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        File dir = new File("target/screens");
        dir.mkdirs();
        // The name depends only on index and class, so a later quiet or final capture of the same
        // screen overwrites its launch picture.
        File png = new File(dir, String.format("%02d-%s.png", index, activity.getClass().getSimpleName()));
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== wrote " + png.getAbsolutePath());
    }

    private void collect(View view, List<String> texts) {
        // A view that is INVISIBLE or GONE is skipped with all its children; texts are collected
        // depth-first in child order.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
