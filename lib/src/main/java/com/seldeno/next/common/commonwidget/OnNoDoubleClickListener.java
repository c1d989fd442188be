package com.seldeno.next.common.commonwidget;

import android.os.SystemClock;
import android.view.View;

/**
 * 防连点：距上次有效点击不足 MIN_CLICK_DELAY_TIME 的点击被丢弃
 */
public abstract class OnNoDoubleClickListener implements View.OnClickListener {
    static final int MIN_CLICK_DELAY_TIME = 500;
    private long lastClickTime = -MIN_CLICK_DELAY_TIME;

    @Override
    public void onClick(View v) {
        long now = SystemClock.elapsedRealtime();
        if (now - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            lastClickTime = now;
            onNoDoubleClick(v);
        }
    }

    protected abstract void onNoDoubleClick(View v);
}
