package com.seldeno.next.app.home;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.seldeno.next.app.home.ui.SearchMainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Steps the home-screen tests share: the home screen with the backend stand-in up, polling, taps and drags. */
public final class HomeScreen {

    /** Idles the main looper, moving its clock on, until done holds; at most about 20 s of real time. */
    public static void await(String what, Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(100, TimeUnit.MILLISECONDS);
            if (done.call()) {
                return;
            }
            Thread.sleep(100);
        }
        fail("timed out waiting for " + what);
    }

    /** The home screen as the splash opens it, once its websites and news rows have come. */
    public static ActivityController<SearchMainActivity> start() throws Exception {
        Backend.start();
        final ActivityController<SearchMainActivity> home = Robolectric.buildActivity(SearchMainActivity.class).setup();
        await("websites and news", new Callable<Boolean>() {
            public Boolean call() {
                return home.get().mCommonRecycler.getChildCount() > 2 && home.get().mNewsViewpager.getChildCount() > 0
                        && home.get().mNewsViewpager.getChildAt(0).findViewById(R.id.layout_root) != null;
            }
        });
        return home;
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
        int[] at = new int[2];
        view.getLocationInWindow(at);
        View window = view.getRootView();
        long down = SystemClock.uptimeMillis();
        window.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, at[0] + x0, at[1] + y0, 0));
        shadowOf(Looper.getMainLooper()).idleFor(wait, TimeUnit.MILLISECONDS);
        for (int i = 1; i <= 11; i++) {
            // held still before lifting (the 11th step), so nothing flings on after the drag
            shadowOf(Looper.getMainLooper()).idleFor(i <= 10 ? 20 : 150, TimeUnit.MILLISECONDS);
            window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE,
                    at[0] + x0 + (x1 - x0) * Math.min(i, 10) / 10, at[1] + y0 + (y1 - y0) * Math.min(i, 10) / 10, 0));
        }
        window.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, at[0] + x1, at[1] + y1, 0));
    }

    /** The news tabs' titles, in order. */
    public static List<String> tabs(SearchMainActivity home) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < home.mTabLayout.getTabCount(); i++) {
            titles.add(String.valueOf(home.mTabLayout.getTabAt(i).getText()));
        }
        return titles;
    }
}
