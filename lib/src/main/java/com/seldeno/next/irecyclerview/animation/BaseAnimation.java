package com.seldeno.next.irecyclerview.animation;

import android.animation.Animator;
import android.view.View;

/**
 * 列表项第一次出现时的动画
 */
public interface BaseAnimation {
    Animator[] getAnimators(View view);
}
