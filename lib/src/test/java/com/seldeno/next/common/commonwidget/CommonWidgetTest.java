/*
 * Robolectric tests for two shared widgets: the loading tip must ask for a reload only when tapped
 * while it shows an error, and the no-double-click listener must drop a second click that comes
 * too soon.
 */
package com.seldeno.next.common.commonwidget;

import android.app.Application;
import android.content.Context;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.seldeno.next.common.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
@Config(sdk = 35, application = Application.class)
public class CommonWidgetTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so count starts at 0 in both.
     */
    private int count;

    @Test
    public void loadingTipReloadsOnlyWhenAnErrorIsTapped() {
        LoadingTip tip = new LoadingTip(ctx);
        tip.setOnReloadListener(new LoadingTip.onReloadListener() {
            @Override
            public void reload() {
                count++;
            }
        });
        // Taps while loading or while showing a custom image must not reach the reload listener.
        tip.setLoadingTip(LoadingTip.LoadStatus.loading);
        tip.performClick();
        tip.setLoadingTip(LoadingTip.LoadStatus.custom, R.drawable.lib_placeholder);
        tip.performClick();
        assertEquals(0, count);
        // int 参数是字符串时作为提示文字
        tip.setLoadingTip(LoadingTip.LoadStatus.netError, R.string.lib_tip_url_error);
        assertEquals(ctx.getString(R.string.lib_tip_url_error), ((TextView) tip.findViewById(R.id.lib_tip_text)).getText().toString());
        tip.performClick();
        assertEquals(1, count);
        tip.setLoadingTip(LoadingTip.LoadStatus.finish);
        assertEquals(View.GONE, tip.getVisibility());
    }

    @Test
    public void noDoubleClickDropsAFastSecondClick() {
        OnNoDoubleClickListener listener = new OnNoDoubleClickListener() {
            @Override
            protected void onNoDoubleClick(View v) {
                count++;
            }
        };
        View view = new View(ctx);
        listener.onClick(view);
        // A click 100 ms after the first counts as too soon here; after a further
        // MIN_CLICK_DELAY_TIME the third click goes through.
        SystemClock.sleep(100);
        listener.onClick(view);
        assertEquals(1, count);
        SystemClock.sleep(OnNoDoubleClickListener.MIN_CLICK_DELAY_TIME);
        listener.onClick(view);
        assertEquals(2, count);
    }
}
