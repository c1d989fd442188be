/*
 * Click listener that drops any click arriving within 3000 ms of the last accepted one and passes
 * the rest to onSafeClick.
 */
package com.seldeno.next.callback;

import android.view.View;

import java.util.Calendar;

/**
 * @Description 安全点击回调 - 该回调可控制最小的点击间隔，以防重复点击
 */
public abstract class SafeClickListener implements View.OnClickListener {

    /** 上次点击时间记录 */
    private long lastClickTime = 0;
    /** 最小点击间隔 3000ms */
    public static final int CLICK_INTERVAL = 3000;

    @Override
    public void onClick(View view) {
        long currentClickTime = Calendar.getInstance().getTimeInMillis();
        // The test is strictly greater, so a click 3000 ms after the last accepted one is dropped
        // and one at 3001 ms fires. Dropped clicks don't reset the timer, and the first click
        // always passes because lastClickTime starts at 0.
        if (currentClickTime - lastClickTime > CLICK_INTERVAL) {
            lastClickTime = currentClickTime;
            onSafeClick(view);
        }
    }

    /**
     * 安全点击
     * @param view
     */
    protected abstract void onSafeClick(View view);
}
