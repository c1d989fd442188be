package com.seldeno.next.irecyclerview.widget;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.seldeno.next.common.R;

/**
 * 加载提示条：加载中显示闪动的三个点，完成后显示提示文字和图标
 */
public class NewsLoadingView extends LinearLayout {
    private TextView dots;
    private TextView tip;
    private ObjectAnimator animator;

    public NewsLoadingView(Context context) {
        this(context, null);
    }

    public NewsLoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setGravity(Gravity.CENTER);
        int color = getResources().getColor(R.color.lib_header_tip_text);
        dots = new TextView(context);
        dots.setText("● ● ●");
        dots.setTextColor(color);
        addView(dots);
        tip = new TextView(context);
        tip.setTextColor(color);
        tip.setTextSize(14);
        tip.setCompoundDrawablePadding((int) (6 * getResources().getDisplayMetrics().density));
        tip.setVisibility(GONE);
        addView(tip);
        animator = ObjectAnimator.ofFloat(dots, "alpha", 1f, 0.2f);
        animator.setDuration(500);
        animator.setRepeatCount(ValueAnimator.INFINITE);
        animator.setRepeatMode(ValueAnimator.REVERSE);
    }

    public void showDots(boolean show) {
        dots.setVisibility(show ? VISIBLE : GONE);
        if (show) {
            tip.setVisibility(GONE);
        } else {
            animator.cancel();
        }
    }

    public void startAnimation() {
        animator.start();
    }

    /** icon 需已 setBounds */
    public void onComplete(String text, Drawable icon) {
        showDots(false);
        tip.setText(text);
        tip.setCompoundDrawables(icon, null, null, null);
        tip.setVisibility(VISIBLE);
    }

    @Override
    protected void onDetachedFromWindow() {
        animator.cancel();
        super.onDetachedFromWindow();
    }
}
