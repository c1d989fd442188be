/*
 * Robolectric test of dragging a badge bound to a view: a short drag lets it return, a long one
 * dismisses it, and a dismissed badge no longer reacts to touch. Drag states are recorded in the
 * order the listener reports them.
 */
package com.seldeno.next.common.badge;

import android.app.Application;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class BadgeViewTest {

    @Test
    public void dragFarDismissesWithState5AndShortDragReturns() {
        Context ctx = RuntimeEnvironment.getApplication();
        FrameLayout parent = new FrameLayout(ctx);
        View target = new View(ctx);
        // The target is 200 by 100 pixels inside a 400 by 400 parent, which is measured and laid
        // out before any touch so the badge view has a size.
        parent.addView(target, 200, 100);
        BadgeView badgeView = new BadgeView(ctx);
        final List<Integer> states = new ArrayList<>();
        badgeView.bindTarget(target).setBadgeText("3").setDraggable(true)
                .setOnDragStateChangedListener(new Badge.OnDragStateChangedListener() {
                    @Override
                    public void onDragStateChanged(int dragState, Badge badge, View targetView) {
                        states.add(dragState);
                    }
                });
        parent.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 400, 400);
        // 角标在右上角
        drag(badgeView, 20);
        // A 20 px drag ends in state 4, the return; the 300 px drag below ends in state 5, the
        // dismissal.
        assertEquals(Arrays.asList(1, 2, 4), states);
        states.clear();
        drag(badgeView, 300);
        assertEquals(Arrays.asList(1, 3, 5), states);
        // 已移除：再按不到角标
        states.clear();
        drag(badgeView, 300);
        assertEquals(0, states.size());
    }

    private void drag(View v, float distance) {
        // The touch lands 8 px inside the right and top edges of the badge view, and each drag
        // moves straight down by the given distance.
        float x = v.getWidth() - 8, y = 8;
        touch(v, MotionEvent.ACTION_DOWN, x, y);
        touch(v, MotionEvent.ACTION_MOVE, x, y + distance);
        touch(v, MotionEvent.ACTION_UP, x, y + distance);
    }

    private void touch(View v, int action, float x, float y) {
        MotionEvent e = MotionEvent.obtain(0, 0, action, x, y, 0);
        v.dispatchTouchEvent(e);
        e.recycle();
    }
}
