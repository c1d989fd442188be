/*
 * Provides a full-width overlay window pinned to the top of the screen, which a subclass fills
 * with its own layout and which the user can fling sideways to dismiss. Construction runs init,
 * which builds the window parameters, reads the screen width, inflates the subclass layout into
 * this view and calls the subclass findView hook; showDragView then adds the view to the
 * WindowManager. Touch handling intercepts horizontal drags past the touch slop and moves the
 * content with the finger. On release it either animates the content back or slides it off screen,
 * then calls onSwipeDismissed and removeDragView. removeDragView detaches the window view and
 * notifies the DragListener.
 */
package com.seldeno.next.push;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.seldeno.next.util.AppInstallUtil;
import com.seldeno.next.util.RomUtils;

/**
 * Subclasses supply the layout and the view lookup through getDragViewLayoutId and findView, which
 * run inside this constructor chain. Fields a subclass assigns in findView must not have
 * initializers, because initializers run after the super constructor returns and would overwrite
 * those values.
 */
public abstract class DragView extends FrameLayout {
    private WindowManager windowManager = null;
    private WindowManager.LayoutParams layoutParams;

    protected Context context;
    protected View contentView;

    protected DragListener listener;
    protected UmengPushMessageBean pushBean;

    /**
     * Because this is a static final true, the swipe checks in both touch methods always pass.
     */
    protected static final boolean swipeEnabled = true;     //是否允许手势滑动删除

    /**
     * This is the fraction of the screen width the view must be dragged before release dismisses
     * it; on a 1080 px wide screen the cut-off is 540 px.
     */
    private final float swipeThresholdRatio = 0.5f;        //滑动距离 / 全屏宽度比率阀值
    private long animDuration = 200;                       //删除动画时间
    private float screenWidth = 0;                         //屏幕宽度
    /**
     * These are set on ACTION_DOWN in onInterceptTouchEvent and advanced on each move in
     * onTouchEvent, so each move is measured from the previous one.
     */
    private float lastX = 0, lastY = 0;                    //点击事件坐标
    /**
     * This stays fixed for the whole gesture, so the intercept test measures the total horizontal
     * distance from the press, not per-move steps.
     */
    private float downX = 0;                               //第一次按下时的坐标X

    public DragView(Context context) {
        super(context);
        this.context = context;
        init();
    }

    public DragView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init();
    }

    public DragView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init();
    }

    public DragView(Context context,
                    UmengPushMessageBean pushBean) {
        super(context);
        this.context = context;
        this.pushBean = pushBean;
        init();
    }

    private void init() {
        windowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        // The params are built once here and reused by showDragView: top gravity, full width,
        // height wrapped to content, translucent pixels, and FLAG_NOT_FOCUSABLE so key input stays
        // with the window underneath while the screen is kept on.
        layoutParams = new WindowManager.LayoutParams();
        layoutParams.gravity = Gravity.TOP;
        layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
                | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON;
        layoutParams.format = PixelFormat.TRANSLUCENT;
        setParams(layoutParams);

        // The width is read once at construction; a later rotation does not update it, so the
        // dismiss cut-off and the slide-out distance keep the original width.
        screenWidth = getScreenWidth(getContext());
        // 没有推送数据时按 0 取布局
        contentView = View.inflate(context, getDragViewLayoutId(pushBean != null ? pushBean.getAdType() : 0), this);
        // View.inflate with this as root attaches the layout to this view and returns this view,
        // so contentView is the DragView itself and findView searches the inflated children.
        // pushBean is already set at this point only in the constructor that takes it.
        findView();
    }

    private void setParams(WindowManager.LayoutParams layoutParams) {
        // API 18 and below, and API 25 and above, always get TYPE_PHONE. Only on API 19 to 24 do
        // the MIUI and Flyme checks and then AppInstallUtil.getAppOps decide between TYPE_TOAST
        // and TYPE_PHONE; for example, API 23 on MIUI gets TYPE_TOAST.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else if (RomUtils.getInstance().isMIUI()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        } else if (RomUtils.getInstance().isFlyme()) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else if (AppInstallUtil.getAppOps(context)) {
            layoutParams.type = WindowManager.LayoutParams.TYPE_PHONE;
        } else {
            layoutParams.type = WindowManager.LayoutParams.TYPE_TOAST;
        }
    }

    /**
     * This is called from init during construction with the bean's adType, or with 0 when no bean
     * was passed; the returned layout is inflated into this view.
     */
    public abstract int getDragViewLayoutId(int adType);

    /**
     * This is also called during construction, right after inflation, so subclass field
     * initializers have not run yet when it executes.
     */
    public abstract void findView();

    /**
     * 设置浮窗监听
     */
    public DragView setDragViewListener(DragListener listener) {
        this.listener = listener;
        return this;
    }

    /**
     * This runs when the slide-out animation ends, before removeDragView detaches the view and
     * notifies the listener.
     */
    protected abstract void onSwipeDismissed();

    /**
     * Clickable children receive the DOWN event first, so the start coordinates are recorded here.
     * Once a MOVE strays at least the touch slop from downX, the gesture is taken over and later
     * events go to onTouchEvent. For example, with a slop of 24 px, pressing at x=100 and moving
     * to x=130 gives 30, which intercepts.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        boolean returnV = false;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                lastX = ev.getX();
                lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (swipeEnabled) {
                    //横向移动超过触摸阈值时拦截事件
                    returnV = Math.abs(downX - ev.getX()) >= ViewConfiguration
                            .get(getContext()).getScaledTouchSlop();
                }
                break;
            default:
                break;
        }

        return returnV;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {

        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Claiming DOWN when no child consumed it keeps the MOVE and UP events coming to
                // this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (swipeEnabled) {
                    float thisX = ev.getX();
                    float thisY = ev.getY();
                    float deltaX = thisX - lastX;
                    float deltaY = thisY - lastY;
                    // Only moves that are more horizontal than vertical shift the view. lastX and
                    // lastY advance either way, so a vertical step is never added into a later
                    // horizontal one.
                    if (Math.abs(deltaX) > Math.abs(deltaY)) {
                        // getX() is left plus the current translation, so this adds the step: with
                        // left 0 and a translation of 50, a 20 px move sets the translation to 70.
                        float translationX = contentView.getX() + deltaX;
                        contentView.setTranslationX(translationX);
                    }
                    lastX = thisX;
                    lastY = thisY;
                }
                break;
            case MotionEvent.ACTION_UP:
                if (swipeEnabled) {
                    // Release compares the total offset, in either direction, with half the screen
                    // width; on a 1080 px screen an offset of -600 slides out, while 300 springs
                    // back.
                    if (Math.abs(contentView.getX()) > screenWidth
                            * swipeThresholdRatio) {
                        slideOut();
                    } else {
                        resetPosition();
                    }
                }
                break;
        }
        return super.onTouchEvent(ev);
    }

    /**
     * This animates translationX from the current offset back to 0 over animDuration; no listener
     * is attached, so nobody is notified when the view springs back.
     */
    private void resetPosition() {
        ObjectAnimator
                .ofFloat(contentView, "translationX",
                        contentView.getX(), 0)
                .setDuration(animDuration).start();
    }

    protected void slideOut() {
        float translationX = contentView.getX();
        // The direction follows the sign of the current offset; an offset of exactly 0 slides to
        // the left.
        if (translationX > 0) {
            translationX = screenWidth;
        } else {
            translationX = -screenWidth;
        }
        ObjectAnimator anim = ObjectAnimator
                .ofFloat(contentView, "translationX", contentView.getX(), translationX)
                .setDuration(animDuration);
        anim.addListener(new Animator.AnimatorListener() {

            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }

            // onSwipeDismissed runs before removeDragView, which nulls contentView and calls the
            // listener; a cancelled animation does neither.
            @Override
            public void onAnimationEnd(Animator animation) {
                onSwipeDismissed();
                removeDragView();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }
        });
        anim.start();
    }

    /**
     * 展示弹窗
     */
    public void showDragView() {
        // This adds the view to the window manager using the params built in init. It must run
        // before removeDragView, and subclasses fill their views before calling it.
        contentView.setClickable(true);
        windowManager.addView(contentView, layoutParams);
    }

    /**
     * 移除弹窗
     */
    public void removeDragView() {
        // The parent check skips views that were never added or were already removed, and nulling
        // contentView makes later calls skip removal. The listener is still notified on every
        // call, including repeated ones.
        if (contentView != null && contentView.getParent() != null && windowManager != null) {
            windowManager.removeView(contentView);
            contentView = null;
        }
        if (listener != null) {
            listener.onDragDismiss();
        }
    }


    /**
     * Returns the default display's width in pixels, taken from the window manager service of the
     * given context.
     */
    public int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 浮窗监听接口
     */
    public interface DragListener {
        /**
         * Subclass show handlers call this once the overlay has been made visible.
         */
        void onDragShow();

        /**
         * Called from every removeDragView call, whether the overlay was removed by a tap or by a
         * swipe.
         */
        void onDragDismiss();
    }

}
