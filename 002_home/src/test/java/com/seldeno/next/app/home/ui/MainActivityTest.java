/*
 * Tests the splash screen's timed handoff. After a short wait the label shows the seconds left
 * with a skip hint, and once the countdown runs out the home screen is started and the splash
 * finishes. A second test only creates the activity, checks that back is consumed, and follows the
 * skip click straight to home.
 */
package com.seldeno.next.app.home.ui;

import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.TextView;

import com.seldeno.next.app.home.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The splash: the countdown label, then the home screen; skip and back. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void countdownLeadsHome() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Real time has to pass and the looper then idle before the countdown's updates run; the
        // pattern allows 0 to 3 seconds left, so timing drift is tolerated.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(((TextView) activity.findViewById(R.id.countdown_tv)).getText().toString().matches("[0-3]S \\| 跳过"));
        // With the earlier 300 ms, this brings the total to 3.6 s, past the countdown's longest
        // value of 3 with a margin.
        Thread.sleep(3300);
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SearchMainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void backIsSwallowedAndSkipLeadsHomeAtOnce() {
        // only created, so the countdown's own end can't come first
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).create().get();
        // onKeyDown returns true, so back is consumed and the splash keeps running.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
        // The label itself is the skip control, and a click starts home without waiting for the
        // countdown.
        activity.findViewById(R.id.countdown_tv).performClick();
        assertEquals(SearchMainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }
}
