/*
 * Shows a full-width popup with two menu items, Download Manager and About, that slide up into
 * place with a bounce and slide back down before the popup closes. One shared instance holds the
 * popup, its content and item views, and the anchor. showPop must run before closePop, since it
 * stores the anchor and builds the window that closePop, isShowing and the click handlers read.
 * Each showPop call inflates a fresh layout and PopupWindow, replacing the previous ones, and a
 * PopListener is told when the popup shows and when it is dismissed.
 */
package com.seldeno.next.app.home.ui.widget;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.seldeno.next.app.home.R;
import com.seldeno.next.app.home.download.ui.DownloadManagerActivity;
import com.seldeno.next.app.home.ui.AboutActivity;
import com.seldeno.next.app.home.util.AnalyticsUtils;
import com.seldeno.next.common.commonutils.DisplayUtil;
import com.seldeno.next.common.commonutils.LogUtils;

public class PopMenuManager {
    private View anchorView;
    private PopupWindow popupWindow;
    private View contentView;
    private TextView downloadItem;
    private TextView aboutItem;
    /**
     * Pixels the items sit below their resting place when hidden; set together with
     * translationKeyframes on the first initPopup and reused afterwards.
     */
    int itemOffset = 0;
    /**
     * Slide-in keyframes, built once; null means initPopup has not run yet.
     */
    float[] translationKeyframes = null;

    private PopMenuManager() {
    }

    /**
     * Holder idiom: INSTANCE is created when getInstance first touches this class, and class
     * initialisation runs only once, even across threads.
     */
    private static class InstanceHolder {
        public static PopMenuManager INSTANCE = new PopMenuManager();
    }

    public static PopMenuManager getInstance() {
        return InstanceHolder.INSTANCE;
    }

    /**
     * 点击事件消失
     */
    public void closePop() {
        hideItems();
        // Dismissal waits 300 ms so the slide-out animations started by hideItems are seen first;
        // anchorView is set only in showPop, so this needs an earlier showPop call.
        anchorView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (getInstance().popupWindow != null) {
                    if (getInstance().popupWindow.isShowing()) {

                        getInstance().popupWindow.dismiss();
                        popListener.onDismissListener();
                        LogUtils.logi("我其实也被点到了！");
                    }
                }
            }
        }, 300);
    }

    public void showPop(Context context, View anchorView) {
        //打开弹窗
        anchorView.measure(0, 0);
        int[] location = new int[2];
        this.anchorView = anchorView;
        this.anchorView.getLocationOnScreen(location);

        // location[1] is the anchor's top edge on screen, so the popup is as tall as the space
        // from the top down to the anchor, for example 1700 px for an anchor at y = 1700.
        initPopup(context, location[1]);

        if (getInstance().popupWindow != null) {
            if (!getInstance().popupWindow.isShowing()) {
                // Drawn at (0, 0) with no gravity, so with the height above it ends at the
                // anchor's top edge.
                getInstance().popupWindow.showAtLocation(this.anchorView, Gravity.NO_GRAVITY, 0, 0);
                popListener.onShowListener();
                showItems();
            }
        }
    }

    public boolean isShowing() {
        if (getInstance().popupWindow == null) {
            return false;
        }

        return getInstance().popupWindow.isShowing();
    }

    private void initPopup(final Context context, int height) {
        contentView = LayoutInflater.from(context).inflate(R.layout.search_popup_menu, null);

        // Width fills the parent; height is the anchor's top y passed in from showPop.
        getInstance().popupWindow = new PopupWindow(contentView,  ViewGroup.LayoutParams.MATCH_PARENT,
                height);
        // Not focusable, so it does not take key focus from the window underneath; with clipping
        // off it may also extend past the screen edges.
        getInstance().popupWindow.setFocusable(false);
        getInstance().popupWindow.setClippingEnabled(false);

        getInstance().popupWindow.setBackgroundDrawable(new ColorDrawable(0x00000000));
        // Keyframes for dip2px(100) pixels, say 300: an item starts 300 px low, rises to 60,
        // overshoots to -30, holds, then settles at 0. ObjectAnimator spaces the five values
        // evenly, so in the 500 ms download animation each step lasts 125 ms.
        if (translationKeyframes == null) {
            itemOffset = DisplayUtil.dip2px(100.0F);
            translationKeyframes = new float[]{itemOffset, 60.0F, -30, -30, 0};
        }

        bindItemClicks(context);

    }

    private void bindItemClicks(final Context context) {
        // Views are looked up in the freshly inflated content, so listeners from a previous
        // showPop stay with the discarded views.
        downloadItem = (TextView) contentView.findViewById(R.id.tv_download_manager);
        aboutItem = (TextView) contentView.findViewById(R.id.tv_about);

        downloadItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEvent(context, "um_search_download_manager_click");
                // Item clicks dismiss at once, without the slide-out, telling the listener first,
                // then open the screen using the context given to showPop.
                if (getInstance().popupWindow != null && getInstance().popupWindow.isShowing()) {
                    popListener.onDismissListener();
                    getInstance().popupWindow.dismiss();
                }
                context.startActivity(new Intent(context, DownloadManagerActivity.class));
            }
        });
        aboutItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AnalyticsUtils.onEvent(context, "um_search_about_click");
                if (getInstance().popupWindow != null && getInstance().popupWindow.isShowing()) {
                    popListener.onDismissListener();
                    getInstance().popupWindow.dismiss();
                }
                context.startActivity(new Intent(context, AboutActivity.class));
            }
        });

        // Taps on the content outside the two items reach this listener and close the menu with
        // its animation.
        contentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getInstance().popupWindow != null) {
                    if (getInstance().popupWindow.isShowing()) {
                        closePop();
                    }
                }
            }
        });
    }

    /**
     * Slides both items from 0 down by itemOffset; the About item (200 ms) finishes before the
     * Download item (350 ms).
     */
    private void hideItems() {
        animateItem(downloadItem, 350, itemOffset);
        animateItem(aboutItem, 200, itemOffset);
    }

    /**
     * Always starts from translation 0, whatever the view's current offset.
     */
    private void animateItem(View view, int duration, int offsetY) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", new float[]{0,
                offsetY});
        objectAnimator.setDuration(duration);
        objectAnimator.start();
    }

    /**
     * Both items share the keyframes, but Download runs 500 ms against 350 ms for About, so About
     * lands first.
     */
    private void showItems() {
        animateItemKeyframes(downloadItem, 500, translationKeyframes);
        animateItemKeyframes(aboutItem, 350, translationKeyframes);
    }

    private void animateItemKeyframes(View view, int duration, float[] vals) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofFloat(view, "translationY", vals);
        objectAnimator.setDuration(duration);
        objectAnimator.start();
    }

    /**
     * Single receiver, replaced by each setOnPopListener call and called without a null check, so
     * one must be set before the popup is shown or closed.
     */
    private PopListener popListener;

    public void setOnPopListener(PopListener popListener) {
        this.popListener = popListener;
    }

    public interface PopListener {
        void onShowListener();

        void onDismissListener();
    }

}
