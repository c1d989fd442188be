/*
 * Opens and closes a view by animating its layout height over DURATION milliseconds after an
 * optional delay. Both directions start from the view's current height, so reversing midway
 * continues from where the old animation stopped.
 */
package com.seldeno.next.util;

import android.animation.ValueAnimator;
import android.view.View;
import android.view.ViewGroup;

import com.seldeno.next.R;

/**
 * 提示栏的展开和收起：高度在 0 和 heightPx 之间变化
 */
public class AnimUtil {
    private static final long DURATION = 200;

    public static void animOpen(View view, int heightPx, long delayMs) {
        view.setVisibility(View.VISIBLE);
        animHeight(view, currentHeight(view), heightPx, delayMs);
    }

    public static void animClose(View view, int heightPx, long delayMs) {
        // The start is capped at heightPx: a wrap_content view measured at 300 px, closed with
        // heightPx 120, animates from 120 to 0. The view stays VISIBLE at height 0.
        animHeight(view, Math.min(currentHeight(view), heightPx), 0, delayMs);
    }

    private static int currentHeight(View view) {
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // Negative heights are MATCH_PARENT or WRAP_CONTENT, so the measured height is used for
        // them instead.
        return lp == null || lp.height < 0 ? view.getHeight() : lp.height;
    }

    private static void animHeight(final View view, int from, int to, long delayMs) {
        ValueAnimator animator = ValueAnimator.ofInt(from, to).setDuration(DURATION);
        animator.setStartDelay(delayMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                ViewGroup.LayoutParams lp = view.getLayoutParams();
                if (lp != null) {
                    lp.height = (Integer) animation.getAnimatedValue();
                    view.setLayoutParams(lp);
                }
            }
        });
        // 新动画开始时取消同一 View 上的旧动画（含尚在延时中的）
        Object old = view.getTag(R.id.tag_anim);
        if (old instanceof ValueAnimator) {
            ((ValueAnimator) old).cancel();
        }
        view.setTag(R.id.tag_anim, animator);
        animator.start();
    }
}
