/*
 * Builds a full-screen guide overlay on an Activity. Highlighted views are registered, indicator
 * images are placed inside a GuideView, and show() attaches that view to the window's decor view.
 * Tapping a highlighted view or an indicator, or touching inside the touch rectangle, removes the
 * overlay as a click. With everywhereTouchable set, any other touch removes it as a non-click.
 * Highlights must be added before show(), because show() hands the list to GuideView to measure,
 * and the listener hears onShowed and onRemoved.
 */
package com.seldeno.next.guide;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.seldeno.next.common.commonutils.DisplayUtil;
import com.seldeno.next.common.commonutils.LogUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Guide Builder
 */
public class GuideBuilder {

    public static final int MODE_NORMAL = 0;

    private Activity mActivity;
    private FrameLayout mFrameLayout;
    private GuideView mGuideView;
    private OnGuideChangedListener listener;
    /**
     * Defaults to true, so a touch outside the touch rectangle dismisses the overlay unless this
     * is turned off.
     */
    private boolean everywhereTouchable = true;
    private List<HighlightItem> mHighlightItems;

    /**
     * Touch rectangle in GuideView coordinates, tested inclusively on every edge; all zero until
     * setTouchPosition is called.
     */
    private int touchLeft, touchRight,touchTop,touchBottom;

    public GuideBuilder(Activity activity) {
        init(activity);
    }

    private GuideBuilder init(Activity activity) {
        this.mActivity = activity;
        // The decor view is cast to FrameLayout, and show() adds the overlay to it as a child that
        // matches the whole window.
        mFrameLayout = (FrameLayout) mActivity.getWindow().getDecorView();
        mGuideView = new GuideView(mActivity);
        mHighlightItems = new ArrayList<>();
        return this;
    }

    public GuideBuilder addHighLightView(View view, int type) {
        // Replaces any click listener the view already had, and the replacement stays on the view
        // after the guide is removed.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                  remove(true);
            }
        });
        HighlightItem highlightItem = new HighlightItem(view, type);
        mHighlightItems.add(highlightItem);
        return this;
    }

    public GuideBuilder addIndicateImg(int resId, int leftMargin, int topMargin){
        ImageView iv = new ImageView(mActivity);
        iv.setImageResource(resId);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                remove(true);
            }
        });
        mGuideView.addView(iv,createLayoutParams(leftMargin,topMargin));
        return this;
    }

    /**
     * Maps each margin to a placement. Zero centres the image on that axis, and a positive value
     * is a plain left or top margin. A negative value aligns it to the right or bottom edge, using
     * the value's magnitude as the margin. Example: (-40, 200) puts the image 40 px from the right
     * edge and 200 px from the top.
     */
    private RelativeLayout.LayoutParams createLayoutParams(int leftMargin, int topMargin){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        if(leftMargin == 0){
            params.addRule(RelativeLayout.CENTER_HORIZONTAL,RelativeLayout.TRUE);
        }else if(leftMargin < 0){
            params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
            params.rightMargin = -leftMargin;
        }else{
            params.leftMargin = leftMargin;
        }
        if(topMargin == 0){
            params.addRule(RelativeLayout.CENTER_VERTICAL,RelativeLayout.TRUE);
        }else if(topMargin < 0){
            params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM,RelativeLayout.TRUE);
            params.bottomMargin = -topMargin;
        }else{
            params.topMargin = topMargin;
        }
        return params;
    }

    @SuppressLint("ClickableViewAccessibility")
    public void show() {
        // The top padding only shifts indicator images below the status bar; the mask is drawn in
        // onDraw at screen positions and is not moved by padding.
        int statusHeight = DisplayUtil.getStatusBarHeight(mActivity);
        mGuideView.setPadding(0, statusHeight, 0, 0);
        mGuideView.setDate(mHighlightItems);
        mFrameLayout.addView(mGuideView, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT));
        if (listener != null) {
            listener.onShowed();
        }
        mGuideView.setOnTouchListener(new View.OnTouchListener(){
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                LogUtils.loge("clickStartX:"+touchLeft+",clickEndX:"+touchRight+",clickStartY:"+touchTop+",clickEndY:"+touchBottom+"----,event.getX():"+event.getX()+",event.getY():"+event.getY());

                // Returning false lets the touch continue to the overlay's own handling after this
                // check.
                if(event.getX() >= touchLeft && event.getX() <= touchRight
                        && event.getY() >= touchTop && event.getY() <= touchBottom ){
                    remove(true);
                }else if(everywhereTouchable){
                    remove(false);
                }
                return false;
            }
        });

    }

    /**
     * Does nothing when the overlay is not attached, so repeated calls from clicks and touches
     * notify the listener only once; the mask bitmap is recycled before the view is detached.
     */
    public void remove(boolean isClick) {
        if (mGuideView != null && mGuideView.getParent() != null) {
            mGuideView.recycler();
            ((ViewGroup) mGuideView.getParent()).removeView(mGuideView);
            if (listener != null) {
                listener.onRemoved(isClick);
            }
        }
    }

    public GuideBuilder setEveryWhereTouchable(boolean everywhereTouchable) {
        this.everywhereTouchable = everywhereTouchable;
        return this;
    }

    /**
     * Must be set before show() for onShowed to be delivered.
     */
    public void setOnGuideChangedListener(OnGuideChangedListener listener) {
        this.listener = listener;
    }

    /**
     * 设置点击屏幕消除遮罩层时手指点击的位置(原生view,非三方控件位置可以通过view.getLocationOnScreen(location)获取)
     * @param left
     * @param right
     * @param top
     * @param bottom
     */
    public void setTouchPosition(int left, int right, int top, int bottom){
        // The values are read at touch time, so this may be called before or after show().
        this.touchLeft = left;
        this.touchRight = right;
        this.touchTop = top;
        this.touchBottom = bottom;
    }

    /**
     * isClick is true after a tap on a highlight, an indicator or the touch rectangle, and false
     * after a touch elsewhere.
     */
    public interface OnGuideChangedListener {
        void onShowed();

        void onRemoved(boolean isClick);
    }
}
