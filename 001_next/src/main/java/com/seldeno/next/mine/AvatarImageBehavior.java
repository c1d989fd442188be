/*
 * Moves and shrinks an ImageView in step with a sibling Toolbar inside a CoordinatorLayout.
 * CoordinatorLayout binds the two through layoutDependsOn and calls onDependentViewChanged
 * whenever the Toolbar changes. That callback first caches the start geometry through
 * captureStartValues. It then turns the Toolbar's current Y into a ratio and interpolates the
 * avatar's position and size from the ratio.
 */
package com.seldeno.next.mine;

import android.content.Context;
import android.support.design.widget.CoordinatorLayout;
import android.support.v7.widget.Toolbar;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.seldeno.next.R;

/**
 * 自定义behavior
 */

public class AvatarImageBehavior extends CoordinatorLayout.Behavior<ImageView> {
  private static final int DEFAULT_SIZE = 80;
  private static final float FINAL_SCALE_RATIO = 0.3f;
  private final Context context;
  private int startSize;
  private int finalSize;
  private float dependentStartY;
  private float iconWidth;
  private int startCenterY;
  private int dependentHalfHeight;
  private int startCenterX;
  private int finalCenterX;

  /**
   * CoordinatorLayout uses this (Context, AttributeSet) constructor when it creates the behavior
   * from a layout attribute; the stored context is used later for every resource lookup.
   */
  public AvatarImageBehavior(Context context, AttributeSet attributeSet) {
    this.context = context;
    init();
  }

  private void init() {
    loadIconWidth();
  }

  private void loadIconWidth() {
    iconWidth = context.getResources().getDimension(R.dimen.mine_icon_width);
  }

  @Override public boolean layoutDependsOn(CoordinatorLayout parent, ImageView child,
                                           View dependency) {
    // Any Toolbar sibling becomes the dependency, so each change to it triggers
    // onDependentViewChanged.
    return dependency instanceof Toolbar;
  }

  @Override public boolean onDependentViewChanged(CoordinatorLayout casl, ImageView chivUnity,
                                               View tvToolBar) {
    captureStartValues(chivUnity, tvToolBar);
    // targetY is the toolbar's starting center Y minus the status bar height. The toolbar's
    // current Y divided by it gives the ratio behind all interpolation: at 1 the avatar stays at
    // its captured start, and at 0 it sits centered on the toolbar's half height at finalSize.
    int targetY = (int) (dependentStartY - getStatusBarHeight());
    float currentYDiff = (tvToolBar.getY() / targetY);//计算 y 差值，计算基于滑动过程中（toolbar y坐标 / 滑动后toolbar y坐标）
    float expectedCenterY =
        (startCenterY - dependentHalfHeight) * (1f - currentYDiff) + chivUnity.getHeight() / 2;

    //求出控件所在矩形的中心点坐标
    float expectedCenterX =
        (startCenterX - finalCenterX) * (1f - currentYDiff) + chivUnity.getWidth() / 2;
    // Size example: startSize 80, finalSize 30 and ratio 0.5 give expectedSize 25, so width and
    // height both become 55.
    float expectedSize = (startSize - finalSize) * (1f - currentYDiff);
    // At ratio 1 this yields startCenterY minus half the current height, the original top; at
    // ratio 0 it yields dependentHalfHeight minus half the current height.
    chivUnity.setY(startCenterY - expectedCenterY);
    chivUnity.setX(startCenterX - expectedCenterX);
    CoordinatorLayout.LayoutParams lp =
        (CoordinatorLayout.LayoutParams) chivUnity.getLayoutParams();
    lp.width = (int) (startSize - expectedSize);
    lp.height = (int) (startSize - expectedSize);
    chivUnity.setLayoutParams(lp);
    // Returning true tells CoordinatorLayout that the child's size or position changed.
    return true;
  }


  private void captureStartValues(ImageView child, View dependency) {
    // Each value is captured only while it is still 0, so the first call fixes the start geometry;
    // a value that really is 0 is recomputed on later calls.
    if (startCenterY == 0) {
      //一开始头像的中点Y坐标
      startCenterY = (int) (child.getY() + child.getHeight() / 2);
    }
    if (dependentHalfHeight == 0) {
      dependentHalfHeight = dependency.getHeight() / 2;//toolbar height的一半
    }
    if (startSize == 0) {
      startSize = child.getHeight();
    }
    if (finalSize == 0) {
      finalSize = context.getResources().getDimensionPixelOffset(R.dimen.image_final_width);
    }
    //获取初始x坐标，是头像图片的X中间点坐标
    if (startCenterX == 0) {
      startCenterX = (int) (child.getX() + child.getWidth() / 2);
    }
    //最终的X中点坐标：toolbar内容左侧间距加上最终尺寸的一半
    if (finalCenterX == 0) {
      finalCenterX = context.getResources().getDimensionPixelOffset(R.dimen.abc_action_bar_content_inset_material) + (finalSize / 2);
    }
    //toolbar初始的Y中点坐标
    if (dependentStartY == 0) {
      dependentStartY = dependency.getY() + dependency.getHeight() / 2;
    }
  }

  public int getStatusBarHeight() {
    //getIdentifier：获取内部资源标识符的值，defType：可选参数
    int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    // getIdentifier returns 0 when the system has no such dimen, and the height then falls back to
    // 0.
    if (resourceId > 0) {
        //函数功能：检索与所提供的维度值对应的尺寸。
      return context.getResources().getDimensionPixelSize(resourceId);
    }
    return 0;
  }
}
