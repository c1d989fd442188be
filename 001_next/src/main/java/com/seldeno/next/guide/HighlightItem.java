/*
 * Wraps a highlighted view with a shape type and reports its current on-screen bounds and circle
 * radius for GuideView's mask drawing.
 */
package com.seldeno.next.guide;

import android.graphics.RectF;
import android.view.View;

public class HighlightItem {

    /**
     * Shape codes matched in GuideView.onDraw; any other value cuts no hole.
     */
    public static final int TYPE_CIRCLE = 0;
    public static final int TYPE_RECT = 1;
    public static final int TYPE_OVAL = 2;

    private View view;
    private int type;

    public HighlightItem(View view, int type) {
        this.view = view;
        this.type = type;
    }

    /**
     * 取控件宽高两个值较小的算半径
     */
    public int getRadius() {
        int radius = 0;
        if(view != null){
            // Example: an 80 by 60 view gives a radius of 30.
            radius = Math.min(view.getWidth(), view.getHeight()) / 2;
        }
        return radius;
    }

    public RectF getRectF() {
        RectF rectF = new RectF();
        if(view != null){
            int[] location = new int[2];
            // Positions come from the current layout, so the view must already be laid out; a null
            // view yields an empty rectangle at the origin.
            view.getLocationOnScreen(location);
            rectF.left = location[0];
            rectF.top = location[1];
            rectF.right = location[0] + view.getWidth();
            rectF.bottom = location[1] + view.getHeight();
        }
        return rectF;
    }

    public int getType() {
        return type;
    }
}
